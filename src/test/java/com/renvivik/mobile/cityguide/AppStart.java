package com.renvivik.mobile.cityguide;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): launches the manifest's launcher activity with the stand-in server
 * running, follows each activity it starts and prints the texts of the screen it ends on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity last = Host.follow(Robolectric.buildActivity(type, launch).setup().get());
		Host.idle(1000);
		System.out.println("=== " + last.getClass().getSimpleName() + " ===\n" + Host.texts(last));
	}
}
