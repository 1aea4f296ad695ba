package com.renvivik.mobile.cityguide.fuzhou164;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
