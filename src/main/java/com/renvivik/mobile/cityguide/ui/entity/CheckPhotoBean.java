package com.renvivik.mobile.cityguide.ui.entity;

import java.util.Map;

/**
 * The server's answer to the photo check: the version, the URL template and the file names by
 * category.
 */
public class CheckPhotoBean {
	private Integer version;
	private String urlTemplate;
	private Map<String, String[]> category;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public void setUrlTemplate(String urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	public Map<String, String[]> getCategory() {
		return category;
	}

	public void setCategory(Map<String, String[]> category) {
		this.category = category;
	}
}
