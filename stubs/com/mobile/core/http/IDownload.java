// Stand-in for the maker's core library (not available): download module interface.
package com.mobile.core.http;

import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;

public interface IDownload {
	void checkVersion(IDataEvent<FileInfo> dataEvent, int nowVersion);

	void doDownload(IDownLoadEvent event);

	void pauseDownload();

	void setFileInfo(FileInfo f);

	FileInfo getFileInfo();

	interface IDownLoadEvent {
		void onSuccessed();

		void onProcessed(Integer ratio);

		void onStarted(Integer ratio);

		void onPaused(Integer ratio);

		void onFailed(Integer ratio);
	}
}
