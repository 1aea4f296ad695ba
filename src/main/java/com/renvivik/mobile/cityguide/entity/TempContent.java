/*
 * Holds static state that screens and services read and write directly; nothing creates instances.
 * The city is null until setCity is called; Welcome calls it with the first row of the city table.
 * Filters are kept per EntityType in one map that initFilters empties.
 */
package com.renvivik.mobile.cityguide.entity;

import com.renvivik.mobile.cityguide.vo.City;
import com.renvivik.mobile.cityguide.vo.Comment;
import com.renvivik.mobile.cityguide.vo.Source;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.entity.FilterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state while it runs.
 */
public class TempContent {
	/** Folder of the app's files; set by the application at start. */
	public static String APP_FILE;
	/**
	 * Set by CityGuideApplication to APP_FILE + "apk/".
	 */
	public static String APK_PATH;
	/** File name, in APP_FILE, of the city database that the comment download unpacked. */
	public static String DB_NAME;

	/**
	 * Fixed city id returned by getCityId whatever city is set. The photo and offline map paths
	 * are built from it.
	 */
	private static final Integer CITY_ID = 164;
	private static City city;

	public static EntityType currentType = EntityType.ALL;
	public static boolean isMap = false;
	public static boolean isBaiDu = false;
	public static boolean isFirstBoot = false;
	public static boolean isUsedMain = false;
	public static boolean isListNeedFresh = false;
	public static boolean isLocalCity = false;
	public static SourceIndex sourceIndex;
	public static Source resource;
	public static List<Comment> comments;

	private static Map<EntityType, List<FilterInfo>> filters = new HashMap<EntityType, List<FilterInfo>>();

	public static City getCity() {
		return city;
	}

	public static void setCity(City city) {
		TempContent.city = city;
	}

	public static Integer getCityId() {
		return CITY_ID;
	}

	/**
	 * Throws if called before setCity has been given a city.
	 */
	public static String getCityName() {
		return city.getName();
	}

	public static void initFilters() {
		filters.clear();
	}

	/**
	 * Creates the type's list on first use. Adding the same filter twice stores it twice.
	 */
	public static void putFilterInfo(EntityType type, FilterInfo fi) {
		if (!filters.containsKey(type)) {
			filters.put(type, new ArrayList<FilterInfo>());
		}
		filters.get(type).add(fi);
	}

	/**
	 * Removes one matching entry, compared by FilterInfo's equals. A type with no list is ignored.
	 */
	public static void removeFilterInfo(EntityType type, FilterInfo fi) {
		if (filters.containsKey(type)) {
			filters.get(type).remove(fi);
		}
	}

	public static boolean isContainsFilterInfo(EntityType type, FilterInfo fi) {
		return filters.containsKey(type) && filters.get(type).contains(fi);
	}
}
