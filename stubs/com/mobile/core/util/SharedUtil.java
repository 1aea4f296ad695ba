// Stand-in for the maker's core library (not available): SharedPreferences helpers.
package com.mobile.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
	private static final String FILE = "share_data";

	private static SharedPreferences sp(Context c, String file) {
		return c.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getPreferStr(Context c, String key) {
		return getPreferStr(c, FILE, key);
	}

	public static String getPreferStr(Context c, String file, String key) {
		return sp(c, file).getString(key, null);
	}

	public static void setPreferStr(Context c, String key, String value) {
		setPreferStr(c, FILE, key, value);
	}

	public static void setPreferStr(Context c, String file, String key, String value) {
		sp(c, file).edit().putString(key, value).commit();
	}

	public static void delPrefer(Context c, String key) {
		sp(c, FILE).edit().remove(key).commit();
	}

	public static boolean getPreferBool(Context c, String key, boolean def) {
		return sp(c, FILE).getBoolean(key, def);
	}

	public static void setPreferBool(Context c, String key, boolean value) {
		sp(c, FILE).edit().putBoolean(key, value).commit();
	}

	public static int getPreferInt(Context c, String key, int def) {
		return sp(c, FILE).getInt(key, def);
	}

	public static void setPreferInt(Context c, String key, int value) {
		sp(c, FILE).edit().putInt(key, value).commit();
	}
}
