// Stand-in for the maker's UI framework library (not available): JSON to typed object conversion (Jackson 1.x).
package com.renvivik.framework.util;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonHelper {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static <T> T fromJsonToType(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
