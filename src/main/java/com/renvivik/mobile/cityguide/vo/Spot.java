/*
 * Holds one stop of an itinerary day: its text fields, day and order numbers, status, truePosition
 * and two coordinate pairs. The accessors have no checks.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * A stop of an itinerary day.
 */
public class Spot {
	private int id;
	private String name;
	private String address;
	private String intro;
	private String telephone;
	/**
	 * day and order are plain ints, 0 until set. Nothing here keeps them unique or sorted.
	 */
	private int day;
	private int order;
	private int status;
	/**
	 * truePosition is stored separately from order, and neither setter touches the other field.
	 */
	private int truePosition;
	/**
	 * Two coordinate pairs are kept side by side, lat/lon and gLat/gLon. Each is stored as given,
	 * and nothing here converts between them.
	 */
	private double lat;
	private double lon;
	private double gLat;
	private double gLon;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTruePosition() {
		return truePosition;
	}

	public void setTruePosition(int truePosition) {
		this.truePosition = truePosition;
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

	public double getgLat() {
		return gLat;
	}

	public void setgLat(double gLat) {
		this.gLat = gLat;
	}

	public double getgLon() {
		return gLon;
	}

	public void setgLon(double gLon) {
		this.gLon = gLon;
	}
}
