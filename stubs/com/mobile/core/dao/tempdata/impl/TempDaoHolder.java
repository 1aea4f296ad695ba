// Stand-in for the maker's core library (not available): temporary data store kept in SharedPreferences.
package com.mobile.core.dao.tempdata.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.core.dao.tempdata.ITempDaoHolder;
import com.mobile.core.entity.IData;
import com.mobile.core.entity.StaticContent;
import com.mobile.core.event.IDataEvent;

import java.util.ArrayList;
import java.util.List;

public class TempDaoHolder implements ITempDaoHolder {

	private static SharedPreferences prefs() {
		return StaticContent.CONTEXT.getSharedPreferences("tempdata", Context.MODE_PRIVATE);
	}

	@Override
	public void getData(IDataEvent<List<IData>> event, IData data) {
		final String type = data.getType(), key = data.getKey();
		final String value = prefs().getString(type + "|" + key, null);
		List<IData> list = new ArrayList<IData>();
		if (value != null) {
			list.add(new IData() {
				public String getType() { return type; }
				public String getString() { return value; }
				public String getKey() { return key; }
			});
		}
		if (event != null) event.onProcessFinish(0, list);
	}

	@Override
	public void addItem(IDataEvent<Boolean> event, IData data) {
		prefs().edit().putString(data.getType() + "|" + data.getKey(), data.getString()).commit();
		if (event != null) event.onProcessFinish(0, true);
	}
}
