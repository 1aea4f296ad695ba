/*
 * Supplies the shared service instances through ModuleManager. The DAO and zip holders come back
 * as run-as-new-thread instances. The HTTP interface comes with a URL rewriter and a
 * CityGuideHttpCallBack.
 */
package com.renvivik.mobile.cityguide.ui;

import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.http.IHttp4CityGuide;
import com.renvivik.mobile.cityguide.ui.entity.IZip4Thread;
import com.renvivik.mobile.cityguide.ui.holder.CityGuideHttpCallBack;
import com.mobile.core.dao.tempdata.ITempDaoHolder;
import com.mobile.core.entity.StaticContent;
import com.mobile.core.http.UrlHolder;
import com.mobile.core.module.ModuleManager;

public class Plugin {
	
	public static IOfflineDaoHolder getOfflineDaoHolder(){
		return ModuleManager.getRunAsNewThreadInstance(IOfflineDaoHolder.class);
	}
	
	public static ITempDaoHolder getTempDaoHolder(){
		return ModuleManager.getRunAsNewThreadInstance(ITempDaoHolder.class);
	}
	
	public static IHttp4CityGuide getHttp4CityGuide(){
		return ModuleManager.getHttpInstance4Interface(IHttp4CityGuide.class, new UrlHolder() {
			
			@Override
			public String processUrl(String url) {
				// Reads the domain string resource through StaticContent.CONTEXT, which must be
				// set before any request.
				String urlNew=StaticContent.CONTEXT.getResources().getString(R.string.domain)+url;
				int indexLast=urlNew.lastIndexOf("/");
				// A path ending in "/" gets the city id added, so domain + "/Android/CheckPhoto/"
				// ends with TempContent.getCityId(); a path like "/Android/Login" is left as it
				// is.
				if(indexLast==(urlNew.length()-1)){
					urlNew=urlNew+TempContent.getCityId().toString();
				}
				return urlNew;// 处理url
			}
		}, new CityGuideHttpCallBack());
	}
	
	public static IZip4Thread getZip4Thread(){
		return ModuleManager.getRunAsNewThreadInstance(IZip4Thread.class);
	}
	
}
