// Stand-in for the maker's core library (not available): JSON/bean conversion (Jackson 1.x).
package com.mobile.core.entity;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static void toBean(String json, Object bean) {
		try {
			MAPPER.readerForUpdating(bean).readValue(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String toJsonString(Object bean) {
		try {
			return MAPPER.writeValueAsString(bean);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
