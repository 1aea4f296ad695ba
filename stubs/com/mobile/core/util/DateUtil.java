// Stand-in for the maker's core library (not available): date helpers.
package com.mobile.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public static String getNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static long getLongNow() {
		return System.currentTimeMillis();
	}
}
