package com.renvivik.mobile.cityguide.ui.activity;

import android.os.Bundle;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.framework.util.ViewUtil;
import com.renvivik.mobile.cityguide.entity.TempContent;

/**
 * The list of the current type: a screen that is not part of this code, opened with its title.
 */
public class SourceList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.setTitle(this, TempContent.currentType.getDesc());
	}
}
