package com.renvivik.mobile.cityguide.ui.entity;

import com.renvivik.mobile.cityguide.fuzhou164.R;

/**
 * What a row of the download list shows.
 */
public class DownloadInfo {
	public int img = R.drawable.download;
	public String txt = "尚未下载";
	public int status = 0;
	public int ratio = 0;
	public int max = 100;
}
