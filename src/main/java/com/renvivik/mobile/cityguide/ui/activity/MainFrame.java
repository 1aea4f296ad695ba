package com.renvivik.mobile.cityguide.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.entity.ActivityType;

/**
 * The frame of the app's main screens: opening it shows the home screen, and the home screen
 * switches it to a list or a map.
 */
public class MainFrame extends Activity {

	private static MainFrame mainFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainFrame = this;
		showContentActivity(ActivityType.CityMain);
	}

	public static void showContentActivity(ActivityType type) {
		Intent intent = new Intent(mainFrame, type.getActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainFrame.startActivity(intent);
	}

	/** Shows the map of the city's provider when TempContent.isMap, else the list of the current type. */
	public static void goListOrMap() {
		if (!TempContent.isMap) {
			showContentActivity(ActivityType.SourceList);
		} else if (MapHelper.isBaiDu()) {
			showContentActivity(ActivityType.BaiduMap);
		} else if (!MapHelper.checkMapState(mainFrame)) {
			showContentActivity(ActivityType.OsmMap);
		}
	}
}
