package com.renvivik.mobile.cityguide.ui;

import android.app.Application;

import com.renvivik.mobile.cityguide.entity.TempContent;
import com.mobile.core.entity.StaticContent;

/**
 * Sets the context and the app's folders before any screen needs them.
 */
public class CityGuideApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		StaticContent.CONTEXT = this;
		TempContent.APP_FILE = getFilesDir().getAbsolutePath() + "/";
		TempContent.APK_PATH = TempContent.APP_FILE + "apk/";
	}
}
