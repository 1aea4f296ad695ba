/*
 * Keeps the caller's list itself, so later changes to it show once the adapter is told the data
 * changed. Each row shows only the entry's "title" value.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows that show the "title" of each entry in a layout whose root is a TextView.
 */
public class TitleAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> list;
	private final int layout;

	public TitleAdapter(Context context, List<Map<String, Object>> list, int layout) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. The layout's root must be a TextView, or the
		// cast below throws.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText((String) list.get(position).get("title"));
		return convertView;
	}
}
