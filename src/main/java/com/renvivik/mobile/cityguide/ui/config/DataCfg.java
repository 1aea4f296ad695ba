/*
 * Builds the fixed lists that the screens bind to, and picks drawable ids for the detail-screen
 * icons. Each list row is a HashMap with a "title" entry plus one entry whose key tells the row's
 * kind. The home and about lists are rebuilt on every call. The map dialog list is built once and
 * kept in the public static mapDialogData, so every caller shares the same row maps, including
 * their "select" flags, until the field is set back to null.
 */
package com.renvivik.mobile.cityguide.ui.config;

import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.activity.MoreCity;
import com.renvivik.mobile.cityguide.ui.adapter.MainAboutAdapter.MainAction;
import com.renvivik.mobile.cityguide.vo.Rate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fixed lists and pictures of the screens.
 */
public class DataCfg {

	/** The choices of the map dialog: favourites first, then one entry per table. */
	public static List<Map<String, Object>> mapDialogData = null;

	/**
	 * One row: "title" plus the value under keyName. Adapters can tell rows apart by which key is
	 * present: "type", "otherType", "MainAction", "table" or "count".
	 */
	private static Map<String, Object> item(String title, Object key, String keyName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put(keyName, key);
		return map;
	}

	/** The home channels, the line channel first. */
	public static List<Map<String, Object>> getMainList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (EntityType type : new EntityType[] { EntityType.LINE, EntityType.MAP, EntityType.SIGHT,
				EntityType.MERCHANT, EntityType.HOTEL, EntityType.ITINERARY }) {
			list.add(item(type.getDesc(), type, "type"));
		}
		// The last row holds an activity class under "otherType" where the rows before it hold an
		// EntityType under "type".
		list.add(item("更多城市", MoreCity.class, "otherType"));
		return list;
	}

	public static List<Map<String, Object>> getAboutData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(item("推荐给好友", MainAction.Share_to_Others, "MainAction"));
		list.add(item("使用反馈", MainAction.Feedback, "MainAction"));
		list.add(item("更多城市指南", MoreCity.class, "otherType"));
		return list;
	}

	public static int setDetFavImg(boolean isSaved, String typeName) {
		return isSaved ? R.drawable.fav_on : R.drawable.fav_off;
	}

	/**
	 * Matches typeName against enum constant names. HOTEL and MERCHANT get their own photo; any
	 * other name, null included, falls back to the sight photo.
	 */
	public static int getDetDefaultPhoto(String typeName) {
		if (EntityType.HOTEL.name().equals(typeName)) {
			return R.drawable.photo_hotel;
		}
		return EntityType.MERCHANT.name().equals(typeName) ? R.drawable.photo_merchant : R.drawable.photo_sight;
	}

	public static int setDetPhoneImg(String phone, String typeName) {
		return phone == null || phone.length() == 0 ? R.drawable.phone_off : R.drawable.phone_on;
	}

	public static String[] getDetBookingPhone() {
		return new String[] { "4008206666", "4008208888" };
	}

	/** The score as stars: rounded to halves, between 0 and 5. */
	public static float getImageScore(float score) {
		// Example: 3.7 doubles to 7.4, rounds to 7 and halves to 3.5. 6.2 gives 6.0 and is capped
		// at 5, and any negative score is clamped to 0.
		return Math.max(0, Math.min(5, Math.round(score * 2) / 2f));
	}

	public static List<Map<String, Object>> getRateData(Rate rate) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(item("共" + rate.getCommentCount() + "条点评", rate.getCommentCount(), "count"));
		return list;
	}

	public static List<Map<String, Object>> getMapDialogData() {
		// Built only on the first call. Later calls return the same list and maps, so "select"
		// flags set by a caller persist.
		if (mapDialogData == null) {
			mapDialogData = new ArrayList<Map<String, Object>>();
			mapDialogData.add(item("收藏", null, "table"));
			for (EntityType type : new EntityType[] { EntityType.LINE, EntityType.SIGHT, EntityType.MERCHANT,
					EntityType.HOTEL }) {
				mapDialogData.add(item(type.getDesc(), type.getTableName(), "table"));
			}
			// Runs after all five rows exist, so every row, the favourites row with its null
			// "table" included, starts unselected.
			for (Map<String, Object> map : mapDialogData) {
				map.put("select", false);
			}
		}
		return mapDialogData;
	}
}
