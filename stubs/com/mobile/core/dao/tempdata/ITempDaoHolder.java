// Stand-in for the maker's core library (not available): temporary data store module interface.
package com.mobile.core.dao.tempdata;

import com.mobile.core.entity.IData;
import com.mobile.core.event.IDataEvent;

import java.util.List;

public interface ITempDaoHolder {
	void getData(IDataEvent<List<IData>> event, IData data);

	void addItem(IDataEvent<Boolean> event, IData data);
}
