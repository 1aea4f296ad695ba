/*
 * Each change reads the whole list from its key, edits it and writes it all back. Results go to
 * the callback with what = 0 before the method returns. Two entries count as the same place when
 * both id and table name are equal, so one place appears at most once per list through put.
 */
package com.renvivik.mobile.cityguide.ui.action.impl;

import com.renvivik.framework.util.JsonHelper;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.entity.StaticContent;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * The viewed and the saved places, kept as JSON lists in the preferences file "poi_history".
 */
public class PoiHistoryAction {

	private static final String FILE = "poi_history", VIEWED = "viewed", SAVED = "saved";
	private static PoiHistoryAction instance = new PoiHistoryAction();

	public static PoiHistoryAction getInstance() {
		return instance;
	}

	public void viewSourceIndex(IDataEvent<Boolean> dataEvent, SourceIndex sourceIndex) {
		// Viewing a place again removes its old entry and appends it, so the viewed list runs from
		// the earliest to the latest view.
		dataEvent.onProcessFinish(0, put(VIEWED, sourceIndex, true));
	}

	public void favSourceIndex(IDataEvent<Boolean> dataEvent, SourceIndex sourceIndex) {
		dataEvent.onProcessFinish(0, put(SAVED, sourceIndex, true));
	}

	public void noFavSourceIndex(IDataEvent<Boolean> dataEvent, SourceIndex sourceIndex) {
		// Unsaving a place that is not saved still rewrites the list and reports true.
		dataEvent.onProcessFinish(0, put(SAVED, sourceIndex, false));
	}

	public void getFavState(IDataEvent<Boolean> dataEvent, SourceIndex sourceIndex) {
		// Reads the saved list fresh on each call.
		dataEvent.onProcessFinish(0, indexOf(favSourceIndexs(), sourceIndex) >= 0);
	}

	public List<SourceIndex> favSourceIndexs() {
		return read(SAVED);
	}

	private List<SourceIndex> read(String key) {
		String json = SharedUtil.getPreferStr(StaticContent.CONTEXT, FILE, key);
		// A missing value, or null from the JSON parse, gives an empty list, so callers never get
		// null.
		List<SourceIndex> list = json == null ? null
				: JsonHelper.fromJsonToType(json, new TypeReference<List<SourceIndex>>() {});
		return list == null ? new ArrayList<SourceIndex>() : list;
	}

	/** Replaces or removes the entry of the same table and id, and saves the list. */
	private synchronized boolean put(String key, SourceIndex sourceIndex, boolean add) {
		// Synchronized on the single instance so two changes cannot both read the old list and
		// lose one update.
		List<SourceIndex> list = read(key);
		int index = indexOf(list, sourceIndex);
		if (index >= 0) {
			list.remove(index);
		}
		if (add) {
			list.add(sourceIndex);
		}
		SharedUtil.setPreferStr(StaticContent.CONTEXT, FILE, key, JsonUtil.toJsonString(list));
		// Reports true whenever the write is reached; a failure before it throws instead.
		return true;
	}

	private int indexOf(List<SourceIndex> list, SourceIndex sourceIndex) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId().equals(sourceIndex.getId())
					&& list.get(i).getTableName().equals(sourceIndex.getTableName())) {
				return i;
			}
		}
		return -1;
	}
}
