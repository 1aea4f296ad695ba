package com.renvivik.mobile.cityguide.ui.action.download;

import com.mobile.core.entity.FileInfo;
import com.mobile.core.http.IDownload;

/**
 * A download with the record of the file it fetches.
 */
public abstract class AbstractDownloadImpl implements IDownload {

	private FileInfo fileInfo;

	@Override
	public void setFileInfo(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	@Override
	public FileInfo getFileInfo() {
		return fileInfo;
	}
}
