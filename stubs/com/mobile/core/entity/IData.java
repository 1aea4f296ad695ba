// Stand-in for the maker's core library (not available): typed keyed data record.
package com.mobile.core.entity;

public interface IData {
	String getType();

	String getString();

	String getKey();
}
