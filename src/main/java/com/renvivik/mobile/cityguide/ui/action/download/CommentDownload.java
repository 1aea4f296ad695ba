/*
 * Checks for a newer city database with its comments: sends the held version to checkComment and
 * turns the reply into a FileInfo through result2FileInfo, where null means nothing new.
 */
package com.renvivik.mobile.cityguide.ui.action.download;

import com.renvivik.mobile.cityguide.ui.Plugin;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;

/**
 * The city database with its comments.
 */
public class CommentDownload extends FileBpDownload {

	@Override
	public void checkVersion(final IDataEvent<FileInfo> dataEvent, final int nowVersion) {
		Plugin.getHttp4CityGuide().checkComment(new IDataEvent<String>() {

			@Override
			public void onProcessFinish(int what, String result) {
				dataEvent.onProcessFinish(what, result2FileInfo(result, nowVersion));
			}
		}, Integer.toString(nowVersion));
	}
}
