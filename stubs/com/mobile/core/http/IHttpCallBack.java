// Stand-in for the maker's core library (not available): hook called for every http reply.
package com.mobile.core.http;

public interface IHttpCallBack {
	void onFinish(String url, int what, String result);
}
