/*
 * Shows the settings list and, when MapHelper.isBaiDu() is true, a spinner that stores the
 * online/offline map choice in the boolean preference "map_online_set", which defaults to online.
 * The "title" extra picks the adapter's content. When the extra equals the Comment content type's
 * title, the back key is consumed without leaving. Without Baidu, the map rows are removed from
 * the layout.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsAdp;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsInit;
import com.renvivik.mobile.cityguide.ui.entity.ActivityType;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.mobile.core.util.SharedUtil;

public class Settings extends BaseActivity
{
	private Spinner spinnerMap;
	private ListView listView;
	private TextView tvMapStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglist);
		String title = getIntent().getStringExtra("title");
		if (ContentType.Comment.getTitle().equals(title))
		{
			// The field is already true from its initializer before onCreate runs, so only this
			// case turns back navigation off.
			isBack = false;
		}
		InitData(title);
	}
	
	private void InitData(String titile)
	{
		tvMapStr = (TextView) findViewById(R.id.mapText);
		spinnerMap = (Spinner) findViewById(R.id.spinner1);
		listView = (ListView) findViewById(R.id.listView1);
		
		// Runs before the adapter is built and before the spinner listener reads
		// SettingsInit.fileInfos.
		SettingsInit.init(mthis,null);
		SettingsAdp listAdapter = new SettingsAdp(mthis,titile) 
		{
			@Override
			public void finish() 
			{
				Settings.this.finish();
			}
		};
		listView.setAdapter(listAdapter);
		// Removes both the map row and the textView3 view, so nothing else in this method touches
		// them on this path.
		if (!MapHelper.isBaiDu())
		{
			LinearLayout setLayout = (LinearLayout) findViewById(R.id.setLayout);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutMapProp);
			setLayout.removeView(layout);
			setLayout.removeView(findViewById(R.id.textView3));
		}
		else
		{
			final boolean isOnlineMap = SharedUtil.getPreferBool(mthis, "map_online_set", true);
			ArrayAdapter<String> spinnerAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			spinnerAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAdp.add("在线地图");
			spinnerAdp.add("离线地图");
			spinnerMap.setAdapter(spinnerAdp);
			if (isOnlineMap)
			{
				// The second argument of setSelection is the animate flag; the position alone
				// selects online (0) or offline (1).
				spinnerMap.setSelection(0, isOnlineMap);
				tvMapStr.setText("在线地图");
			}
			else
			{
				spinnerMap.setSelection(1, isOnlineMap);
				tvMapStr.setText("离线地图");
			}
			spinnerMap.setBackgroundResource(R.drawable.btn_mapchoice);
			spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					String mapStr = parent.getAdapter().getItem(position).toString();
					// The choice is decided by whether the label contains "在线", so renaming the
					// labels changes which preference is written.
					if (mapStr.contains("在线"))
					{
						SharedUtil.setPreferBool(mthis, "map_online_set", true);
					}
					else
					{
						// Offline is accepted only when fileInfos entry 1 reports a ratio of
						// exactly 100. Otherwise a tip is shown, the spinner is set back to
						// online, and the label is left unchanged.
						if (SettingsInit.fileInfos.get(1).getRatio() != 100)
						{
							Tools.showTip(mthis, "离线地图没有下载完成，请下载完再设置");
							spinnerMap.setSelection(0, true);
							return;
						}
						SharedUtil.setPreferBool(mthis, "map_online_set", false);
					}
					tvMapStr.setText(mapStr);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
					
				}
			});
			RelativeLayout npropLayout = (RelativeLayout) findViewById(R.id.layoutMapProp);
			npropLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap anywhere on the row opens the spinner's dropdown.
					spinnerMap.performClick();
				}
			});
		}
	}
	
	private boolean isBack = true;
	@Override
	public boolean onKeyDown(int key, KeyEvent event) 
	{
		boolean result = true;
		switch (key) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// The back key is always consumed. It returns to CityMain and closes only when
				// isBack is true.
				if (isBack)
				{
					MainFrame.showContentActivity(ActivityType.CityMain);
					finish();
				}
				break;
			}
			default:
				result = super.onKeyDown(key, event);
				break;
		}
		return result;
	}
	@Override
	protected String getPageName() {
		return "app_settings";
	}
	
	public enum DownloadState{INIT,STARTED,FAILED,SUCESSED,NONET}	
}
