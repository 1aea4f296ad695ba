package com.renvivik.mobile.cityguide.vo;

/**
 * A comment on a place.
 */
public class Comment {
	private String title;
	private String content;
	private String wDate;
	private float score;
	/** The draft's type when this comment is a draft, else null. */
	public String isDraft;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getwDate() {
		return wDate;
	}

	public void setwDate(String wDate) {
		this.wDate = wDate;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
