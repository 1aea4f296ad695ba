/*
 * Checks for a newer offline map tile package and sends the Baidu form of the request when
 * MapHelper.isBaiDu() holds. In both cases the reply is converted by result2FileInfo against the
 * current version and passed to the caller's event with its what code unchanged.
 */
package com.renvivik.mobile.cityguide.ui.action.download;

import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;

public class MapTitleDownload extends FileBpDownload {

	
	@Override
	public void checkVersion(final IDataEvent<FileInfo> dataEvent,final int nowVersion) {
		if(MapHelper.isBaiDu()){
			Plugin.getHttp4CityGuide().checkMapTitle4Baidu(new IDataEvent<String>() {

				@Override
				public void onProcessFinish(int what, String result) {
					dataEvent.onProcessFinish(what, result2FileInfo(result, nowVersion));
				}
			}, Integer.toString(nowVersion),"baidu");
		}else{
			Plugin.getHttp4CityGuide().checkMapTitle(new IDataEvent<String>() {

				@Override
				public void onProcessFinish(int what, String result) {
					dataEvent.onProcessFinish(what, result2FileInfo(result, nowVersion));
				}
			}, Integer.toString(nowVersion));
		}
	}

	
	
}
