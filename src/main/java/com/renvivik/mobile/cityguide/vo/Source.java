package com.renvivik.mobile.cityguide.vo;

/**
 * A content entry of the city database.
 */
public class Source {
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
