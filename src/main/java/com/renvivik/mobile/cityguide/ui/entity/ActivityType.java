/*
 * Maps each screen constant to the activity class it launches; getActivity returns the class fixed
 * at declaration. BaiduMap and OsmMap point at two different map activity classes that share one
 * simple name.
 */
package com.renvivik.mobile.cityguide.ui.entity;

import com.renvivik.mobile.cityguide.ui.activity.CityMain;
import com.renvivik.mobile.cityguide.ui.activity.SourceList;

/**
 * The screens that MainFrame shows.
 */
public enum ActivityType {
	CityMain(CityMain.class), SourceList(SourceList.class),
	BaiduMap(com.renvivik.mobile.cityguide.ui.activity.map.baidu.PoiPointMapActivy.class),
	OsmMap(com.renvivik.mobile.cityguide.ui.activity.map.osm.PoiPointMapActivy.class);

	private final Class<?> activity;

	ActivityType(Class<?> activity) {
		this.activity = activity;
	}

	public Class<?> getActivity() {
		return activity;
	}
}
