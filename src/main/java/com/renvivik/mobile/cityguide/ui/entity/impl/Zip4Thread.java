/*
 * Unpacks a zip archive on the calling thread and reports through the event exactly once, with
 * what 0 on success or -1 on any exception.
 */
package com.renvivik.mobile.cityguide.ui.entity.impl;

import com.renvivik.mobile.cityguide.ui.entity.IZip4Thread;
import com.mobile.core.event.IDataEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry into destDir + subDir and answers the path of the last file written; a
 * failure answers what -1 and "".
 */
public class Zip4Thread implements IZip4Thread {

	@Override
	public void unZip(IDataEvent<String> dataEvent, String zipFile, String destDir, String subDir) {
		File dest = new File(destDir, subDir);
		String last = "";
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
			try {
				byte[] buf = new byte[8192];
				// Entry names are resolved under destDir/subDir as they stand. Directory entries
				// only create folders and do not change the answered path.
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File file = new File(dest, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are created first because a file entry may come before, or
					// without, its directory entry.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					// read returns -1 at the end of the current entry, so this loop copies one
					// entry's bytes only.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					// Overwritten for each file, so an archive of several files answers only the
					// last one written. An archive with no file entries answers the empty string.
					last = file.getPath();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataEvent.onProcessFinish(-1, "");
			return;
		}
		dataEvent.onProcessFinish(0, last);
	}
}
