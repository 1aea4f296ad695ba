// Stand-in for the maker's UI framework library (not available): list helpers.
package com.renvivik.framework.util;

import java.util.List;
import java.util.Map;

public class ArrayUtil {
	public static void setAllItem(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list) m.put(key, value);
	}
}
