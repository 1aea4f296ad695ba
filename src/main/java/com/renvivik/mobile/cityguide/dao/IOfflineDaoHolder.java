/*
 * Declares callback-style reads and writes of the offline city database: each method hands its
 * result to the given IDataEvent instead of returning it.
 */
package com.renvivik.mobile.cityguide.dao;

import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.event.IDataEvent;

/**
 * Reads and updates the offline city database.
 */
public interface IOfflineDaoHolder {

	void findFirstCity(IDataEvent<City> dataEvent);

	<T> void findEntityById(IDataEvent<T> dataEvent, Integer id, Class<T> clazz);

	void updateData(IDataEvent<Boolean> dataEvent, String sql);
}
