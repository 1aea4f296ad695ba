// Stand-in for the maker's UI framework library (not available): base activity reporting page views.
package com.renvivik.framework.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	protected Activity mthis = this;

	protected String getPageName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageName());
	}
}
