// Stand-in for the maker's UI framework library (not available): file download helper.
package com.renvivik.framework.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public int downFile(String url, String dir, Handler handler) {
		File d = new File(dir);
		d.mkdirs();
		File f = new File(d, Tools.getFileName(url));
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() != 200) {
				c.disconnect();
				return -2;
			}
			InputStream in = c.getInputStream();
			FileOutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
				c.disconnect();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			f.delete();
			return -2;
		}
	}
}
