// Stand-in for the maker's core library (not available): application-wide context holder.
package com.mobile.core.entity;

import android.content.Context;

public class StaticContent {
	public static Context CONTEXT;
}
