package com.renvivik.mobile.cityguide.ui.activity;

import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.vo.Resource;
import com.renvivik.mobile.cityguide.vo.Source;

/**
 * The detail screen of a place of any type: phone, comments and rating summary.
 */
public class ResourceInfoAct extends ResourceInfo {

	@Override
	protected void initExtraInfo(Source resource) {
		setPhone(((Resource) resource).getTelephone());
		initComment();
		ComSer.getInstance().showRateList(this, getComment(), daoHolder, sourceIndex, sourceIndex.getId());
	}

	@Override
	protected String getPageName() {
		return "resource_info";
	}
}
