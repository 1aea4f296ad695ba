/*
 * Each call opens a new DBSer on StaticContent.CONTEXT with argument 1, runs one statement and
 * passes the outcome to the callback with what = 0, before the method returns. The two reads go
 * through first(), which turns the first result row into an entity by reflection. updateData
 * passes on whatever execScript returns for the script.
 */
package com.renvivik.mobile.cityguide.dao.impl;

import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.ui.service.DBSer;
import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.entity.StaticContent;
import com.mobile.core.event.IDataEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city database behind IOfflineDaoHolder. An entity is read from the table named after its
 * class, each column going to the setter of the same name.
 */
public class OfflineDaoHolder implements IOfflineDaoHolder {

	@Override
	public void findFirstCity(IDataEvent<City> dataEvent) {
		dataEvent.onProcessFinish(0, first(new DBSer(StaticContent.CONTEXT, 1).query("select * from city limit 1"), City.class));
	}

	@Override
	public <T> void findEntityById(IDataEvent<T> dataEvent, Integer id, Class<T> clazz) {
		// The table name is the entity's simple class name in lower case, so City reads table
		// "city". The id is sent as text in place of the "?".
		List<HashMap<String, String>> rows = new DBSer(StaticContent.CONTEXT, 1).query(
				"select * from " + clazz.getSimpleName().toLowerCase() + " where id=?", String.valueOf(id));
		dataEvent.onProcessFinish(0, first(rows, clazz));
	}

	@Override
	public void updateData(IDataEvent<Boolean> dataEvent, String sql) {
		dataEvent.onProcessFinish(0, new DBSer(StaticContent.CONTEXT, 1).execScript(sql));
	}

	private <T> T first(List<HashMap<String, String>> rows, Class<T> clazz) {
		// A query with no rows gives the callback null.
		if (rows.isEmpty()) {
			return null;
		}
		try {
			// The entity class needs a public no-argument constructor. Any failure here, including
			// a number that will not parse in convert, ends up as an IllegalStateException.
			T entity = clazz.newInstance();
			for (Map.Entry<String, String> column : rows.get(0).entrySet()) {
				// A column name becomes a setter name by upper-casing its first letter: column
				// "name" looks for "setName".
				String setter = "set" + Character.toUpperCase(column.getKey().charAt(0)) + column.getKey().substring(1);
				for (Method method : clazz.getMethods()) {
					// Null column values are skipped, so the field keeps its default. Every public
					// one-argument method with the setter's name is invoked.
					if (method.getName().equals(setter) && method.getParameterTypes().length == 1 && column.getValue() != null) {
						method.invoke(entity, convert(method.getParameterTypes()[0], column.getValue()));
					}
				}
			}
			return entity;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Parses the text for int, float and double parameters, boxed or primitive. A parameter of any
	 * other type is given the raw String.
	 */
	private Object convert(Class<?> type, String value) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value);
		}
		return value;
	}
}
