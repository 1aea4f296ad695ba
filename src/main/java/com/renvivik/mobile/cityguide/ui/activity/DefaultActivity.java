package com.renvivik.mobile.cityguide.ui.activity;

import android.view.KeyEvent;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.mobile.cityguide.ui.service.ComSer;

/**
 * The base of the home screen: back asks whether to leave the app.
 */
public abstract class DefaultActivity extends BaseActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ComSer.getInstance().exitApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
