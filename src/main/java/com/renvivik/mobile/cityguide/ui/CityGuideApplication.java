package com.renvivik.mobile.cityguide.ui;

import android.app.Application;

import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.mobile.core.entity.StaticContent;

/**
 * Sets the context, the app's folders and the build's map provider before any screen needs them.
 */
public class CityGuideApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		StaticContent.CONTEXT = this;
		TempContent.APP_FILE = getFilesDir().getAbsolutePath() + "/";
		TempContent.APK_PATH = TempContent.APP_FILE + "apk/";
		TempContent.isBaiDu = getResources().getBoolean(R.bool.map_baidu);
	}
}
