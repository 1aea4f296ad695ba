// Stand-in for the maker's core library (not available): maps a command url to a full url.
package com.mobile.core.http;

public interface UrlHolder {
	String processUrl(String url);
}
