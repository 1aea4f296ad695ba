package com.renvivik.mobile.cityguide.ui.entity;

import com.mobile.core.event.IDataEvent;

/**
 * Unpacks a zip file; the event gets what 0 and the path of the unpacked file.
 */
public interface IZip4Thread {

	void unZip(IDataEvent<String> dataEvent, String zipFile, String destDir, String subDir);
}
