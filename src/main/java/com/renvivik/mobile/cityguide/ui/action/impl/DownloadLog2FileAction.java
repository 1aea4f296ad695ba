/*
 * A single shared instance stores one record per ContentType. getData wraps the stored JSON text
 * in an IData without parsing it. The Handler forms build the same result and post it as msg.obj,
 * so it is read on the handler's thread. getDownloadDataList checks every ContentType value in
 * enum order and keeps only those with a record.
 */
package com.renvivik.mobile.cityguide.ui.action.impl;

import android.os.Handler;
import android.os.Message;

import com.renvivik.mobile.cityguide.ui.action.IDownloadLogAction;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.entity.StaticContent;
import com.mobile.core.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each download record as JSON in the preferences, under position + type (where
 * ComSer.updateVer puts the records of an older version); the record's key is the position.
 */
public class DownloadLog2FileAction implements IDownloadLogAction {

	private static DownloadLog2FileAction instance = new DownloadLog2FileAction();

	public static DownloadLog2FileAction getInstance() {
		return instance;
	}

	@Override
	public IData getData(final ContentType contentType) {
		// Position text and type are joined with no separator to make the preference key.
		final String json = SharedUtil.getPreferStr(StaticContent.CONTEXT,
				contentType.getPosition().toString() + contentType.getType());
		// A missing or empty stored value counts as no record. getDownloadDataList then leaves
		// that type out.
		if (json == null || json.length() == 0) {
			return null;
		}
		return new IData() {

			@Override
			public String getType() {
				return contentType.getType();
			}

			@Override
			public String getString() {
				return json;
			}

			@Override
			public String getKey() {
				return contentType.getPosition().toString();
			}
		};
	}

	@Override
	public void getData(ContentType contentType, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.obj = getData(contentType);
		msg.sendToTarget();
	}

	@Override
	public synchronized void saveData(ContentType contentType, FileInfo fileInfo) {
		SharedUtil.setPreferStr(StaticContent.CONTEXT, contentType.getPosition().toString() + contentType.getType(),
				JsonUtil.toJsonString(fileInfo));
	}

	@Override
	public void getDownloadDataList(Handler handler) {
		List<IData> datas = new ArrayList<IData>();
		for (ContentType contentType : ContentType.values()) {
			IData data = getData(contentType);
			if (data != null) {
				datas.add(data);
			}
		}
		Message msg = handler.obtainMessage();
		msg.obj = datas;
		msg.sendToTarget();
	}
}
