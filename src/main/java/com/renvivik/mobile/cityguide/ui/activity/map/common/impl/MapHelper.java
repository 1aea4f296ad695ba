package com.renvivik.mobile.cityguide.ui.activity.map.common.impl;

import android.content.Context;

import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.vo.SourceIndex;

import java.io.File;

/**
 * The map provider of the city's build, read at the app's start, and the offline OSM map.
 */
public class MapHelper {

	public static boolean isBaiDu() {
		return TempContent.isBaiDu;
	}

	public static boolean isContainsLocation(SourceIndex sourceIndex) {
		return sourceIndex.getLat() != 0 && sourceIndex.getLon() != 0;
	}

	/** True, after telling the user, when the offline OSM map is not downloaded. */
	public static boolean checkMapState(Context context) {
		if (new File(getOsmFullPath()).exists()) {
			return false;
		}
		Tools.showTip(context, "离线地图尚未下载，请先在设置中下载离线地图");
		return true;
	}

	public static String getOsmFullPath() {
		return TempContent.APP_FILE + TempContent.getCityId() + "/map/" + TempContent.getCityId() + ".map";
	}
}
