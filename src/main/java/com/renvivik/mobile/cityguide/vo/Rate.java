/*
 * Pairs a nullable place id with its comment count, which DataCfg.getRateData reads to build its
 * single comment-count row.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * The rating summary of a place.
 */
public class Rate {
	private Integer id;
	private int commentCount;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
