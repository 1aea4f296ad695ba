/*
 * Lists the three downloadable contents, each with its list position, shown title, short type key
 * and one IDownload instance. That instance is created with the enum and shared by every use of
 * the constant.
 */
package com.renvivik.mobile.cityguide.ui.entity;

import com.renvivik.mobile.cityguide.ui.action.download.CommentDownload;
import com.renvivik.mobile.cityguide.ui.action.download.MapTitleDownload;
import com.renvivik.mobile.cityguide.ui.action.download.PhotoDownload;
import com.mobile.core.http.IDownload;

/**
 * The three downloadable contents, in the order of the download list.
 */
public enum ContentType {
	Comment(0, "城市数据及点评", "comment", new CommentDownload()),
	Map(1, "离线地图", "map", new MapTitleDownload()),
	Photo(2, "景点照片", "photo", new PhotoDownload());

	private final Integer position;
	private final String title;
	private final String type;
	private final IDownload download;

	ContentType(Integer position, String title, String type, IDownload download) {
		this.position = position;
		this.title = title;
		this.type = type;
		this.download = download;
	}

	public Integer getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public IDownload getDownload() {
		return download;
	}

	/**
	 * Indexes values() directly, so position must match declaration order: 0 Comment, 1 Map, 2
	 * Photo. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static ContentType get(int position) {
		return values()[position];
	}
}
