package com.renvivik.mobile.cityguide.entity;

/**
 * The kinds of content in the city database, with their table names and display names.
 */
public enum EntityType {
	ALL(null, "全部"), SIGHT("sight", "景点"), LINE("line", "线路"), ITINERARY("itinerary", "攻略"),
	MERCHANT("merchant", "餐馆"), HOTEL("hotel", "酒店"), MAP(null, "地图"), THEME("theme", "主题");

	private final String tableName;
	private final String desc;

	EntityType(String tableName, String desc) {
		this.tableName = tableName;
		this.desc = desc;
	}

	public String getTableName() {
		return tableName;
	}

	public String getDesc() {
		return desc;
	}

	public static EntityType get(String tableName) {
		for (EntityType type : values()) {
			if (type.tableName != null && type.tableName.equals(tableName)) {
				return type;
			}
		}
		return null;
	}
}
