package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;

import com.renvivik.mobile.cityguide.fuzhou164.R;

import java.util.List;
import java.util.Map;

/**
 * The home channels; data is what the rows show and what a tap reads.
 */
public class MainAdapter extends TitleAdapter {

	public static List<Map<String, Object>> data;

	public MainAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.main_item);
		MainAdapter.data = data;
	}
}
