// Stand-in for the maker's core library (not available): file helpers.
package com.mobile.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {
	public static void string2File(String content, String path) {
		try {
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String read(InputStream in) throws Exception {
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static String readFileAssets2String(Context context, String assetName) {
		try {
			return read(context.getAssets().open(assetName));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean renameTo(String from, String to) {
		File t = new File(to);
		if (t.getParentFile() != null) t.getParentFile().mkdirs();
		if (t.exists()) t.delete();
		return new File(from).renameTo(t);
	}

	public static String file2String(File file) {
		try {
			return read(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
