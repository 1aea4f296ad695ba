/*
 * Holds one city row: numeric id, name, eName and a line count. The accessors have no checks, so
 * id stays null until set while lineCount defaults to 0.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * The city record of the city database.
 */
public class City {
	private Integer id;
	private String name;
	private String eName;
	private int lineCount;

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

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}
}
