package com.renvivik.mobile.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import server.CityServer;

/**
 * The host's part for tests and the start: the stand-in server reached through the JVM's proxy
 * setting, the main looper run while background work finishes, and started activities followed.
 */
public class Host {
	public static CityServer server;

	public static CityServer server() {
		if (server == null) {
			server = new CityServer(new File("stubs/server/content"), 0);
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		return server;
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** The next activity the app starts, created as Android would; null when none is started within 2 s. */
	public static Activity next() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		if (started[0] == null || started[0].getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the activity and follows each activity it starts; answers the last one. */
	public static Activity follow(Activity activity) throws Exception {
		for (Activity next; (next = next()) != null;) {
			activity = next;
		}
		return activity;
	}

	/** The texts shown on the activity, and in its dialog when one is showing. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
