/*
 * Holds the per-place fields that lists, favourites and the detail screen read: identity, table
 * name, picture id, score, comment count, coordinates, and saved and viewed state. The accessors
 * set and return fields with no checks.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * The index entry of a place: what lists, favourites and the detail screen need.
 */
public class SourceIndex {
	private Integer id;
	private String name;
	private String tableName;
	private String picId;
	/**
	 * score is stored raw; DataCfg.getImageScore can turn such a value into half stars between 0
	 * and 5.
	 */
	private float score;
	private int commentCount;
	private double lat;
	private double lon;
	/**
	 * saved and viewed default to false, and viewTime to 0, until set.
	 */
	private boolean saved;
	private boolean viewed;
	private long viewTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public long getViewTime() {
		return viewTime;
	}

	public void setViewTime(long viewTime) {
		this.viewTime = viewTime;
	}
}
