package com.renvivik.mobile.cityguide.ui.service;

/**
 * The last fix of the location service. Stand-in for the device's location service, which is not
 * part of this code: the fields keep what was last set.
 */
public class LocateSer {
	public static String cityName;
	public static double latitude;
	public static double longitude;
}
