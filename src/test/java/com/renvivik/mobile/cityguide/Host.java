/*
 * Test support shared by AppStart and ControlsTest. It starts one local CityServer serving files
 * under stubs/server/content and routes the JVM's HTTP through it via the proxy system properties.
 * It also resets the app's static fields between tests, installs a sample city database, and runs
 * Robolectric's main looper while polling for conditions. next and follow read Robolectric's
 * started-activity queue and build each activity through full setup, so a chain of screens can be
 * walked to its end.
 */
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
import org.robolectric.shadows.ShadowEnvironment;

import com.renvivik.mobile.cityguide.dao.impl.OfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.CityMain;
import com.renvivik.mobile.cityguide.ui.activity.Welcome;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsAdp;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsInit;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.entity.impl.Zip4Thread;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.ui.service.LocateSer;
import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.CityServer;

/**
 * The host's part for tests and the start: the stand-in server reached through the JVM's proxy
 * setting, the main looper run while background work finishes, and started activities followed.
 */
public class Host {
	/**
	 * Created once per JVM and kept across tests. reset calls server() again, so the proxy
	 * properties are set anew even if a test changed them.
	 */
	public static CityServer server;

	public static CityServer server() {
		if (server == null) {
			server = new CityServer(new File("stubs/server/content"), 0);
			server.start();
		}
		serve(server);
		return server;
	}

	/** Points the app at the server. */
	public static void serve(CityServer server) {
		// These standard java.net properties send plain-HTTP connections to the local server
		// whatever host the URL names, so app URLs need no change.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Clears the app's static state, which outlives a test in this JVM. */
	public static void reset() throws Exception {
		// These statics persist between tests in one JVM, so every test starts from the state set
		// here. A field left out here would carry its value over from the previous test.
		TempContent.setCity(null);
		TempContent.DB_NAME = null;
		TempContent.currentType = EntityType.ALL;
		TempContent.isFirstBoot = TempContent.isUsedMain = TempContent.isMap = TempContent.isLocalCity = TempContent.isBaiDu = false;
		LocateSer.cityName = null;
		LocateSer.latitude = LocateSer.longitude = 0;
		TempContent.isListNeedFresh = true;
		DataCfg.mapDialogData = null;
		Welcome.startTime = null;
		// Private statics are cleared by reflection through setStatic. A renamed field makes
		// getDeclaredField throw NoSuchFieldException, and then every test's setup fails.
		setStatic(ComSer.class, "comSer", null);
		setStatic(SettingsInit.class, "setInit", null);
		setStatic(SettingsInit.class, "refreshHandler", null);
		setStatic(CityMain.class, "isBoot", true);
		setStatic(CityMain.class, "isShow", false);
		setStatic(CityMain.class, "isShowComment", false);
		// Fresh arrays are assigned, isUnzip with only its third flag true and isDownload all
		// false, so no array is shared with an earlier test.
		setStatic(SettingsAdp.class, "isUnzip", new boolean[] { false, false, true });
		setStatic(SettingsAdp.class, "isDownload", new boolean[3]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server();
	}

	/**
	 * Works on private fields too. The given value, null or a fresh object, replaces whatever the
	 * field held.
	 */
	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the connectivity manager report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Installs the sample city database as the comment download does. */
	public static City installCity() throws Exception {
		// The unzip runs on this thread and its result is ignored. An empty subDir puts the
		// archive's files directly in TempContent.APP_FILE.
		new Zip4Thread().unZip(new IDataEvent<String>() {
			public void onProcessFinish(int what, String result) {
			}
		}, "stubs/server/content/164/city_3.zip", TempContent.APP_FILE, "");
		// This saved record is what DBSer.getCityDbPath reads. Its file name must end in .sqlite
		// and exist under APP_FILE for TempContent.DB_NAME to switch to it.
		FileInfo fileInfo = new FileInfo();
		fileInfo.setVersion(3);
		fileInfo.setRatio(100);
		fileInfo.setLength("1005");
		fileInfo.setFileName("fuzhou164.sqlite");
		fileInfo.setUpdateTime("2026-12-01 10:00");
		DownloadLog2FileAction.getInstance().saveData(ContentType.Comment, fileInfo);
		// The return reads TempContent right after findFirstCity, so it holds the found city only
		// when the callback has run by then.
		new OfflineDaoHolder().findFirstCity(new IDataEvent<City>() {
			public void onProcessFinish(int what, City result) {
				TempContent.setCity(result);
			}
		});
		return TempContent.getCity();
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms. Each round first runs pending main-looper tasks, so posted callbacks
		// run before the condition is checked. The limit is 10 s of wall-clock time.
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
		// Reuses waitFor with a time-only condition, so waitFor's 10 s cap still applies: a
		// request above 10000 ms ends after about 10 s.
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** The next activity the app starts, created as Android would; null when none is started within 2 s. */
	public static Activity next() throws Exception {
		// A one-element array lets the anonymous callable hand the intent back out.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// A timeout leaves null, and an intent without a component also counts as no start, ending
		// the chain.
		if (started[0] == null || started[0].getComponent() == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so it can itself start
		// another activity that the next call picks up.
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Starts the activity and follows each activity it starts; answers the last one. */
	public static Activity follow(Activity activity) throws Exception {
		// Each step waits the full waitFor limit before concluding nothing more was started. An
		// activity that starts nothing is returned as given.
		for (Activity next; (next = next()) != null;) {
			activity = next;
		}
		return activity;
	}

	/** The texts shown on the activity, and in its dialog when one is showing. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		// Only the latest dialog tracked by Robolectric is read, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view prunes its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Each non-empty text adds one line, in depth-first child order.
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
