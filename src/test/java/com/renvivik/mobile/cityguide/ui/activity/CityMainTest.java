/*
 * Robolectric tests for the city home screen that MainFrame opens. Each test builds MainFrame
 * after Host.installCity and any preset records or static flags, then takes the CityMain it
 * started through Host.next. It then reads views or taps list rows and checks which activity
 * started next. Host.reset in setUp clears shared state, and some cases reset again midway to
 * rebuild the screen under new conditions such as removed storage or no network.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsInit;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.util.FileUtil;
import com.mobile.core.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CityMainTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/** The home screen as MainFrame opens it. */
	private CityMain home() throws Exception {
		// The city must be installed before MainFrame is built; Host.next then hands back the
		// CityMain that MainFrame started.
		Host.installCity();
		Robolectric.buildActivity(MainFrame.class).setup();
		return (CityMain) Host.next();
	}

	private static String started() {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start
		// and null means nothing new was started since the last read.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static void tap(ListView list, int position) {
		// Builds a fresh row view from the adapter and clicks it, passing the position as both
		// position and id, the same arguments a user tap on that row produces.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int gear(CityMain main) {
		// Returns the resource id the gear's drawable was created from, so tests can compare it
		// with R.drawable constants instead of drawable objects.
		return shadowOf(((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	private static FileInfo record(int version, int ratio) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setVersion(version);
		fileInfo.setRatio(ratio);
		fileInfo.setLength("2048000");
		return fileInfo;
	}

	// City name sized by length, "发现<city>", the channels (line first) and the about list.
	@Test
	public void showsCity() throws Exception {
		CityMain main = home();
		TextView name = (TextView) main.findViewById(R.id.txtCityName);
		assertEquals("福州", name.getText().toString());
		// The two-character name gets text size 40; the 0.1 tolerance absorbs float rounding.
		assertEquals(40f, name.getTextSize(), 0.1f);
		assertEquals("发现福州", ((TextView) main.findViewById(R.id.tvDiscovery)).getText().toString());
		ListView channels = (ListView) main.findViewById(R.id.text_list);
		// Seven channels for a city that has lines; the next test drops to six when the line count
		// is 0.
		assertEquals(7, channels.getAdapter().getCount());
		// The expected block puts the line, map and sight labels in that order, one per line,
		// which proves the line channel comes first.
		assertTrue(Host.texts(main).contains("线路\n地图\n景点"));
		assertEquals(3, ((ListView) main.findViewById(R.id.about_list)).getAdapter().getCount());
	}

	// A city without lines has no line channel.
	@Test
	public void noLineChannelWithoutLines() throws Exception {
		Host.installCity().setLineCount(0);
		Robolectric.buildActivity(MainFrame.class).setup();
		CityMain main = (CityMain) Host.next();
		ListView channels = (ListView) main.findViewById(R.id.text_list);
		assertEquals(6, channels.getAdapter().getCount());
		assertFalse(Host.texts(main).contains("线路"));
	}

	// A channel tap opens its screen or switches MainFrame to the list or the map.
	@Test
	public void channelTaps() throws Exception {
		CityMain main = home();
		TempContent.isFirstBoot = true;
		ListView channels = (ListView) main.findViewById(R.id.text_list);
		// Row 2 is the sight channel: it sets the current type and the used-from-main flag and
		// starts SourceList.
		tap(channels, 2);
		assertEquals(EntityType.SIGHT, TempContent.currentType);
		assertEquals(SourceList.class.getName(), started());
		assertTrue(TempContent.isUsedMain);
		tap(channels, 1);
		assertTrue(TempContent.isMap);
		// Row 1 only sets the map flag here; with no OSM file on disk no map activity starts, so
		// the queue stays empty.
		assertNull("no offline map: the OSM map does not open", started());
		tap(channels, 5);
		assertEquals(ItineraryList.class.getName(), started());
		tap(channels, 6);
		assertEquals(MoreCity.class.getName(), started());
	}

	// A Baidu city's map channel opens the Baidu map.
	@Test
	public void baiduMapChannel() throws Exception {
		// Set before home() so the flag is in place while the screen is built; row 1 then starts
		// the Baidu map activity.
		TempContent.isBaiDu = true;
		CityMain main = home();
		tap((ListView) main.findViewById(R.id.text_list), 1);
		assertEquals(com.renvivik.mobile.cityguide.ui.activity.map.baidu.PoiPointMapActivy.class.getName(), started());
	}

	// About rows share, open feedback or their screen; the buttons open MoreCity and Settings.
	@Test
	public void aboutAndButtons() throws Exception {
		CityMain main = home();
		ListView about = (ListView) main.findViewById(R.id.about_list);
		tap(about, 0);
		// Row 0 wraps the share intent in a chooser, so the share text is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("福州城市指南"));
		tap(about, 1);
		assertEquals(FeedbackAct.class.getName(), started());
		tap(about, 2);
		assertEquals(MoreCity.class.getName(), started());
		main.findViewById(R.id.city_main_citylist).performClick();
		assertEquals(MoreCity.class.getName(), started());
		main.findViewById(R.id.imageView1).performClick();
		assertEquals(Settings.class.getName(), started());
	}

	// The gear counts missing, unfinished and outdated downloads; the plain gear offline.
	@Test
	public void gearBadge() throws Exception {
		Host.installCity();
		// The records must exist before MainFrame is built so that the badge computed for the new
		// screen sees them.
		DownloadLog2FileAction.getInstance().saveData(ContentType.Comment, record(2, 100));
		DownloadLog2FileAction.getInstance().saveData(ContentType.Map, record(1, 50));
		Robolectric.buildActivity(MainFrame.class).setup();
		final CityMain main = (CityMain) Host.next();
		// The badge is checked through Host.waitFor rather than read once, so the test does not
		// depend on it being set by the time setup returns.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gear(main) == R.drawable.btn_gear_3;
			}
		}));
		Host.reset();
		// After a second reset the external storage is reported removed, and the rebuilt screen
		// must show gear 1 after a fixed idle.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Host.installCity();
		Robolectric.buildActivity(MainFrame.class).setup();
		final CityMain noSd = (CityMain) Host.next();
		Host.idle(500);
		assertEquals(R.drawable.btn_gear_1, gear(noSd));
		// Offline applies to the next MainFrame, whose home screen must show the h gear.
		Host.offline();
		Robolectric.buildActivity(MainFrame.class).setup();
		assertEquals(R.drawable.btn_gear_h, gear((CityMain) Host.next()));
	}

	// The first boot copies the city list and prompts once for the downloads.
	@Test
	public void firstBootPrompt() throws Exception {
		TempContent.isFirstBoot = true;
		CityMain main = home();
		// The first boot must leave a copy of the bundled citylist asset under APK_PATH with
		// identical content.
		assertEquals(FileUtil.readFileAssets2String(main, "citylist"),
				FileUtil.file2String(new File(TempContent.APK_PATH + "citylist")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("离线地图和照片尚未下载"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so any work the click posted has run before the started queue
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.class.getName(), started());
		// Clearing the recorded dialogs lets the null check below prove that a second MainFrame
		// shows no prompt.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainFrame.class).setup();
		Host.next();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// A running download shows the summed progress and sizes; nothing running hides the bar.
	@Test
	public void downloadProgress() throws Exception {
		// Host.setStatic sets CityMain's static isBoot to false before the screen is built.
		Host.setStatic(CityMain.class, "isBoot", false);
		Host.installCity();
		FileInfo map = record(1, 50);
		DownloadLog2FileAction.getInstance().saveData(ContentType.Map, map);
		// SettingsInit must be initialised before its instance takes a status; the status is in
		// place before MainFrame is built.
		SettingsInit.init(RuntimeEnvironment.getApplication(), null);
		SettingsInit.getInstance().setDownStatus(5, 1, map);
		Robolectric.buildActivity(MainFrame.class).setup();
		final CityMain main = (CityMain) Host.next();
		final View bar = main.findViewById(R.id.city_probar_ll);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getVisibility() == View.VISIBLE;
			}
		}));
		// Ratio 50 of 2048000 bytes is 1024000 bytes, and 1024000 / 1024 = 1000K; the total
		// 2048000 / 1024 / 1024 ≈ 1.953 is shown with two decimals as 1.95M.
		assertEquals("1000K/1.95M", ((TextView) main.findViewById(R.id.city_down_tv2)).getText().toString());
		// A new status for the same row 1 must hide the bar; visibility is polled rather than
		// checked once.
		SettingsInit.getInstance().setDownStatus(3, 1, map);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getVisibility() == View.GONE;
			}
		}));
	}

	// The share prompt on the third start, once ever; the comment-update dialog once.
	@Test
	public void sharePromptAndCommentDialog() throws Exception {
		// The stored start count is preset to 2 and one more start is counted through ComSer
		// before home() opens the screen on which the share prompt must appear.
		SharedUtil.setPreferInt(RuntimeEnvironment.getApplication(), "key_share_exit", 2);
		com.renvivik.mobile.cityguide.ui.service.ComSer.getInstance().getStartNbr(RuntimeEnvironment.getApplication());
		CityMain main = home();
		assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Showing the prompt stores key_share_true, which is how the prompt is kept to once.
		assertTrue(SharedUtil.getPreferBool(main, "key_share_true", false));
		main.showCommentDialog();
		assertEquals("内容更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		// With isShowComment cleared, a second call must show no dialog; the reset above makes a
		// null result meaningful.
		Host.setStatic(CityMain.class, "isShowComment", false);
		main.showCommentDialog();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
