// Stand-in for the maker's core library (not available): key/value filter condition.
package com.mobile.core.entity;

public class FilterInfo {
	private final String key, value;

	public FilterInfo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() { return key; }

	public String getValue() { return value; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FilterInfo)) return false;
		FilterInfo f = (FilterInfo) o;
		return java.util.Objects.equals(key, f.key) && java.util.Objects.equals(value, f.value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(key, value);
	}
}
