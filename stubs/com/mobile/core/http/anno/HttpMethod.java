// Stand-in for the maker's core library (not available): http request method.
package com.mobile.core.http.anno;

public enum HttpMethod {
	GET, POST
}
