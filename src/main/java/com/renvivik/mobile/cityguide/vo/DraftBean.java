/*
 * Carries one comment draft's fields between the temp database and the comment screen. Every
 * accessor reads or writes its field directly, with no checks or defaults beyond Java's.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * A comment draft kept in the temp database.
 */
public class DraftBean {
	private int id;
	private String name;
	private String title;
	private String content;
	/**
	 * rate is held as a String while score beside it is a float. Both are stored exactly as given,
	 * with no range check.
	 */
	private String rate;
	private float score;
	private String date;
	private String trip;
	/**
	 * type is free text; nothing here limits its values.
	 */
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTrip() {
		return trip;
	}

	public void setTrip(String trip) {
		this.trip = trip;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
