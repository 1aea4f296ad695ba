// Stand-in for the maker's core library (not available): asynchronous result callback.
package com.mobile.core.event;

public interface IDataEvent<T> {
	void onProcessFinish(int what, T result);
}
