/*
 * A subclass's checkVersion yields the FileInfo, which is set with setFileInfo before doDownload
 * is called. doDownload runs download on a new thread, so every IDownLoadEvent callback arrives on
 * that worker thread. pauseDownload only raises a flag that the copy loop checks between reads, so
 * the pause takes effect after the current read and is reported through onPaused.
 */
package com.renvivik.mobile.cityguide.ui.action.download;

import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.mobile.core.entity.FileInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A resumable download of one file to dir + fileName: a paused download goes on from the bytes
 * already on disk. Progress is reported in percent.
 */
public abstract class FileBpDownload extends AbstractDownloadImpl {

	/**
	 * Volatile because pauseDownload writes it on the caller's thread while the worker thread
	 * reads it.
	 */
	private volatile boolean paused;

	/**
	 * Reads the server's reply {"version", "url", "length"}; null for an empty reply or the
	 * version already held.
	 */
	protected FileInfo result2FileInfo(String result, int nowVersion) {
		try {
			if (result == null || result.length() == 0) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			// The version arrives as a string; a non-numeric value throws, is caught below and
			// gives null.
			int version = Integer.parseInt(json.getString("version"));
			if (version == nowVersion) {
				return null;
			}
			FileInfo fileInfo = new FileInfo();
			fileInfo.setVersion(version);
			fileInfo.setUrl(json.getString("url"));
			fileInfo.setLength(json.getString("length"));
			fileInfo.setFileName(Tools.getFileName(fileInfo.getUrl()));
			return fileInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void doDownload(final IDownLoadEvent event) {
		final FileInfo fileInfo = getFileInfo();
		if (fileInfo.getDir() == null) {
			fileInfo.setDir(TempContent.APP_FILE + "download/");
		}
		// Cleared before the thread starts, so a pause from an earlier run does not stop the new
		// one.
		paused = false;
		new Thread() {
			public void run() {
				download(fileInfo, event);
			}
		}.start();
	}

	private void download(FileInfo fileInfo, IDownLoadEvent event) {
		File file = new File(fileInfo.getDir() + fileInfo.getFileName());
		long total = 0, done = 0;
		try {
			total = Long.parseLong(fileInfo.getLength());
			// Resumes only when the file on disk is shorter than the expected length. For example,
			// total 1000 with 400 bytes on disk sends "Range: bytes=400-", while a file already
			// 1000 bytes or longer starts again from 0.
			done = file.exists() && file.length() < total ? file.length() : 0;
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// A server that ignores Range answers 200 with the whole file, so the offset drops to
			// 0 and the file is rewritten. Any code other than 206 or 200 fails.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("HTTP " + code);
				}
				done = 0;
			}
			event.onStarted(fileInfo.getRatio());
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			InputStream in = conn.getInputStream();
			try {
				// Truncating to the offset drops any bytes past it, such as a longer old file that
				// is being restarted.
				out.setLength(done);
				out.seek(done);
				byte[] buf = new byte[8192];
				int ratio = -1;
				for (int n; !paused && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Progress is sent only when the whole percent changes. With total 200000, the
					// first 8192 bytes report 4. A total of 0 throws ArithmeticException here,
					// which ends in onFailed.
					if ((int) (done * 100 / total) != ratio) {
						ratio = (int) (done * 100 / total);
						event.onProcessed(ratio);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (paused) {
				event.onPaused((int) (done * 100 / total));
			} else {
				event.onSuccessed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reports the percent reached, or FileInfo's stored ratio when the length never parsed
			// to a positive number.
			event.onFailed(total > 0 ? (int) (done * 100 / total) : fileInfo.getRatio());
		}
	}

	@Override
	public void pauseDownload() {
		paused = true;
	}
}
