package com.renvivik.mobile.cityguide.ui.activity.map.baidu;

import android.os.Bundle;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.framework.util.ViewUtil;

/**
 * The baidu map screen: not part of this code, it opens with its title.
 */
public class PoiPointMapActivy extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.setTitle(this, "地图");
	}
}
