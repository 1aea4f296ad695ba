/*
 * Adds name, eName, address, telephone and website to the id inherited from Source. The accessors
 * store and return each value as given.
 */
package com.renvivik.mobile.cityguide.vo;

/**
 * A place with its contact details, shown on the detail screen.
 */
public class Resource extends Source {
	/**
	 * id is not redeclared here; getId and setId come from Source.
	 */
	private String name;
	private String eName;
	private String address;
	private String telephone;
	private String website;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
