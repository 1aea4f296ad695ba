/*
 * Shows each rating entry's title in rate_item rows through TitleAdapter.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;

import com.renvivik.mobile.cityguide.fuzhou164.R;

import java.util.List;
import java.util.Map;

/**
 * The rating summary rows of a place.
 */
public class RateAdapter extends TitleAdapter {

	public RateAdapter(Context context, List<Map<String, Object>> list, int commentCount) {
		super(context, list, R.layout.rate_item);
	}
}
