package com.renvivik.mobile.cityguide.ui.action;

import android.os.Handler;

import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;

/**
 * The saved record of each content download.
 */
public interface IDownloadLogAction {

	IData getData(ContentType contentType);

	/** Hands the record (or null) to the handler as msg.obj. */
	void getData(ContentType contentType, Handler handler);

	void saveData(ContentType contentType, FileInfo fileInfo);

	/** Hands the list of saved records to the handler as msg.obj. */
	void getDownloadDataList(Handler handler);
}
