// Stand-in for the maker's UI framework library (not available): small app helpers.
package com.renvivik.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tools {
	public static void call(Context context, String phone) {
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static void showTip(Context context, String text) {
		// Download and unzip threads call this too: a toast is shown from the main thread only.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> showTip(context, text));
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getLocalVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFileName(String url) {
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}
}
