// Stand-in for the maker's core library (not available): device, network and app-version helpers.
package com.mobile.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mobile.core.entity.StaticContent;

@SuppressWarnings("deprecation")
public class AppUtil {
	private static NetworkInfo active(Context c) {
		return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean checkNetWork(Context context) {
		NetworkInfo n = active(context);
		return n != null && n.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo n = active(context);
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getPhoneAllInfo() {
		return "model:" + Build.MODEL + ", manufacturer:" + Build.MANUFACTURER + ", release:" + Build.VERSION.RELEASE;
	}

	public static boolean isFirstRunSinceUpdate() {
		Context c = StaticContent.CONTEXT;
		String now;
		try {
			now = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			now = "";
		}
		if (now == null) now = "";
		if (now.equals(SharedUtil.getPreferStr(c, "app_version_name"))) return false;
		SharedUtil.setPreferStr(c, "app_version_name", now);
		return true;
	}

	public static boolean isFirstShowUpdate(String key) {
		Context c = StaticContent.CONTEXT;
		String k = "first_show_" + key;
		if (SharedUtil.getPreferBool(c, k, false)) return false;
		SharedUtil.setPreferBool(c, k, true);
		return true;
	}
}
