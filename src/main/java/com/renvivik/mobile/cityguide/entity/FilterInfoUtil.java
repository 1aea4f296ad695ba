package com.renvivik.mobile.cityguide.entity;

import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.entity.FilterInfo;

/**
 * Builds the two forms of a category's filter: by its id and by its name.
 */
public class FilterInfoUtil {

	public static FilterInfo getInstance(SourceIndex index) {
		return new FilterInfo("id", String.valueOf(index.getId()));
	}

	public static FilterInfo getInstanceDot(SourceIndex index) {
		return new FilterInfo("name", index.getName());
	}
}
