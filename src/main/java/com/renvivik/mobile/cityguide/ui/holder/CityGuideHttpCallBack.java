package com.renvivik.mobile.cityguide.ui.holder;

import android.util.Log;

import com.mobile.core.http.IHttpCallBack;

/**
 * The app's hook on each server reply: failed requests are logged.
 */
public class CityGuideHttpCallBack implements IHttpCallBack {

	@Override
	public void onFinish(String url, int what, String result) {
		if (what != 0) {
			Log.w("CityGuideHttp", url + " failed: " + what);
		}
	}
}
