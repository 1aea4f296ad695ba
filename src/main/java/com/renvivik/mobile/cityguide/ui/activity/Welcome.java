/*
 * Whichever path is taken, this screen is finished, so back does not return to it.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.ui.service.DBSer;
import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.event.IDataEvent;

import java.io.File;

/**
 * The launcher: counts the start, then opens the download of the city data when there is no city
 * database yet, else the home screen of the first city.
 */
public class Welcome extends BaseActivity {

	/**
	 * Null until the first onCreate, then reset to the current time on every start.
	 */
	public static Long startTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		// A start count of 1 marks the first run.
		TempContent.isFirstBoot = ComSer.getInstance().getStartNbr(this) == 1;
		// Runs before the database check, so it is done even when the user is sent to the download
		// screen.
		ComSer.getInstance().updateVer(this);
		String dbPath = DBSer.getCityDbPath();
		// A null path or a missing file opens Settings titled for the comment content.
		if (dbPath == null || !new File(dbPath).exists()) {
			Intent intent = new Intent(this, Settings.class);
			intent.putExtra("title", ContentType.Comment.getTitle());
			startActivity(intent);
			finish();
			return;
		}
		// With OfflineDaoHolder the callback runs inside this call. An empty city table sets a
		// null city, and getCityName would then throw.
		Plugin.getOfflineDaoHolder().findFirstCity(new IDataEvent<City>() {

			@Override
			public void onProcessFinish(int what, City result) {
				TempContent.setCity(result);
				startActivity(new Intent(Welcome.this, MainFrame.class));
				finish();
			}
		});
	}

	@Override
	protected String getPageName() {
		return "welcome";
	}
}
