/*
 * Robolectric tests for three UI controls: a compass view fed by shadowed orientation events, the
 * filter rows of TypeNamesAdapter, and DownloadListAdapter rows that check and fetch content from
 * the local server. Every test starts from Host.reset, so static app state and the proxy setting
 * are fresh. The download tests poll with Host.waitFor because their row updates arrive through
 * the main looper after background work.
 */
package com.renvivik.mobile.cityguide.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.FilterInfoUtil;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.MoreCity;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.adapter.DownloadListAdapter;
import com.renvivik.mobile.cityguide.ui.adapter.TypeNamesAdapter;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.entity.FileInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * JUnit builds a new instance for each test, so these fields, and the sensor fields below,
	 * belong to the current test's Robolectric application.
	 */
	Context ctx = RuntimeEnvironment.getApplication();
	FrameLayout parent = new FrameLayout(ctx);

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	ShadowSensorManager sm = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
	Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	/**
	 * Sends one orientation event, with the azimuth in values[0], to every registered listener. It
	 * then reads the view's stored degree, which shows whether the event was taken.
	 */
	float turn(CompassView view, float azimuth) {
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { azimuth, 0, 0 }).build());
		return view.degree;
	}

	// The azimuth is taken only with a surface and over 0.4°; removeSensorListener unregisters.
	@Test
	public void compassFollowsSensorWithSurface() {
		// The sensor is added before the view is built. No explicit register call follows, so the
		// later hasListener check shows the view registered itself.
		sm.addSensor(sensor);
		CompassView view = new CompassView(ctx, 480, 800);
		// With no surface yet, the event is dropped and degree stays at its initial 0.
		assertEquals(0, turn(view, 90), 0);
		view.surfaceCreated(view.getHolder());
		assertEquals(90, turn(view, 90), 0);
		// 90.3 differs from 90 by 0.3, under the 0.4 threshold, so degree stays 90. 90.5 differs
		// by 0.5 and is taken.
		assertEquals(90, turn(view, 90.3f), 0);
		assertEquals(90.5f, turn(view, 90.5f), 0);
		// After surfaceDestroyed, events are ignored again, yet the listener stays registered
		// until removeSensorListener.
		view.surfaceDestroyed(view.mholder);
		assertEquals(90.5f, turn(view, 180), 0);
		assertTrue(sm.hasListener(view));
		view.removeSensorListener();
		assertFalse(sm.hasListener(view));
	}

	/**
	 * Category rows need only id and name.
	 */
	SourceIndex category(int id, String name) {
		SourceIndex index = new SourceIndex();
		index.setId(id);
		index.setName(name);
		return index;
	}

	// Rows "name(count)" checked from TempContent; row and box clicks toggle both forms; THEME notifies.
	@Test
	public void typeNamesToggleFilters() {
		TempContent.initFilters();
		final int[] notified = new int[1];
		// Counts the messages the adapter posts; the overridden getSightListItemHandler routes
		// them here.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				notified[0]++;
			}
		};
		TypeNamesAdapter adapter = new TypeNamesAdapter(ctx) {
			public Handler getSightListItemHandler() {
				return handler;
			}
		};
		SourceIndex temple = category(3, "寺庙"), park = category(4, "公园");
		Map<Object, Integer> counts = new HashMap<Object, Integer>();
		counts.put("寺庙", 5);
		counts.put("公园", 2);
		// Only park is filtered beforehand, so row 1 (park) starts checked and row 0 (temple) does
		// not.
		TempContent.putFilterInfo(EntityType.THEME, FilterInfoUtil.getInstance(park));
		adapter.refreshListView(EntityType.THEME, Arrays.asList(temple, park), counts);
		View row = adapter.getView(0, null, parent);
		// The label is the name followed by its count in parentheses, looked up by name in the
		// counts map.
		assertEquals("寺庙(5)", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
		assertFalse(((CheckBox) row.findViewById(R.id.itemCkb)).isChecked());
		assertTrue(((CheckBox) adapter.getView(1, null, parent).findViewById(R.id.itemCkb)).isChecked());
		// A row click adds temple in both forms, getInstance and getInstanceDot, and posts one
		// message. Idling the main looper delivers it before the count is checked.
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TempContent.isContainsFilterInfo(EntityType.THEME, FilterInfoUtil.getInstance(temple)));
		assertTrue(TempContent.isContainsFilterInfo(EntityType.THEME, FilterInfoUtil.getInstanceDot(temple)));
		assertEquals(1, notified[0]);
		// Clicking the checkbox removes both forms. The count stays at 1, so this path posts
		// nothing to the handler.
		row.findViewById(R.id.itemCkb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TempContent.isContainsFilterInfo(EntityType.THEME, FilterInfoUtil.getInstance(temple)));
		assertFalse(TempContent.isContainsFilterInfo(EntityType.THEME, FilterInfoUtil.getInstanceDot(temple)));
		assertEquals(1, notified[0]);
	}

	// Rows show the content titles; an available map update is downloaded and installed on tap.
	@Test
	public void downloadListInstallsOsmMap() throws Exception {
		Host.installCity();
		// The Map download instance lives in the enum constant and outlives a test, so any
		// FileInfo left on it by earlier work is dropped here.
		ContentType.Map.getDownload().setFileInfo(null); // as at a process start
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A complete version 1 map record is saved, so the map_2.map file the server holds for the
		// installed city is offered as an update.
		FileInfo old = new FileInfo();
		old.setVersion(1);
		old.setRatio(100);
		old.setLength("10");
		old.setFileName("map_1.map");
		old.setUpdateTime("2020-01-01 10:00");
		DownloadLog2FileAction.getInstance().saveData(ContentType.Map, old);
		// finish is overridden to do nothing because the adapter is built on the application
		// context, not an activity.
		DownloadListAdapter adapter = new DownloadListAdapter(ctx, null) {
			public void finish() {
			}
		};
		// Row i shows ContentType.get(i)'s title, which ties adapter positions to enum order.
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(ContentType.get(i).getTitle(), ((TextView) row.findViewById(R.id.textView1)).getText());
		}
		final View row = adapter.getView(1, null, parent);
		final TextView state = row.findViewById(R.id.textView2);
		// Waits up to 10 s for the map row's status to show the update-available label once the
		// server check completes.
		assertTrue(Host.waitFor(() -> state.getText().toString().equals("有可用更新")));
		// Tapping the icon downloads and installs the update. The status must then begin with the
		// updated-at label and no longer carry the old record's time.
		row.findViewById(R.id.imageView1).performClick();
		assertTrue(Host.waitFor(() -> state.getText().toString().startsWith("更新于")
				&& !state.getText().toString().contains("2020")));
		// The installed OSM file must match the server's map_2.map in length, showing the new
		// version replaced the old one.
		assertEquals(new File("stubs/server/content/164/map_2.map").length(), new File(MapHelper.getOsmFullPath()).length());
	}

	// Opened for the city data, a row drawn twice checks and downloads once.
	@Test
	public void downloadListChecksRowOnce() throws Exception {
		final int[] finished = new int[1];
		// Built on a real MoreCity activity and given the Comment title, so the adapter opens for
		// that content and runs its check without a tap.
		DownloadListAdapter adapter = new DownloadListAdapter(Robolectric.setupActivity(MoreCity.class), ContentType.Comment.getTitle()) {
			public void finish() {
				finished[0]++;
			}
		};
		// Drawing row 0 twice, as a list can when it rebinds, must start the check only once.
		adapter.getView(0, null, parent);
		adapter.getView(0, null, parent);
		assertTrue(Host.waitFor(() -> finished[0] > 0));
		// Extra idle time lets any second check or toast surface before asserting exactly one
		// toast and one finish.
		Host.idle(500);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, finished[0]);
	}
}
