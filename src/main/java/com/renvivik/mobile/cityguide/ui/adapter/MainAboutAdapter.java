/*
 * Shows the entries of DataCfg.getAboutData() in about_item rows through TitleAdapter.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;

import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;

/**
 * The home "about" rows.
 */
public class MainAboutAdapter extends TitleAdapter {

	/**
	 * Lists the two about actions, Share_to_Others and Feedback.
	 */
	public enum MainAction {
		Share_to_Others, Feedback
	}

	public MainAboutAdapter(Context context) {
		super(context, DataCfg.getAboutData(), R.layout.about_item);
	}
}
