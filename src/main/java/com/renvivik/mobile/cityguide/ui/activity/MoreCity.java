package com.renvivik.mobile.cityguide.ui.activity;

import android.os.Bundle;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.framework.util.ViewUtil;

/**
 * A screen that is not part of this code: it opens with its title.
 */
public class MoreCity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.setTitle(this, "更多城市");
	}
}
