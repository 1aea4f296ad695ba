/*
 * Home screen for the chosen city: it fills the channel list and the about list, sizes the city
 * name and offers a download prompt on first boot. From the second resume on, onResume polls
 * SettingsInit every two seconds on a one-thread scheduler. Those polls feed refresProBar, which
 * shows download progress or, on what 2, hides the bar and stops polling. Network changes reported
 * by NetstateReceiver trigger checkUpdate, which counts unfinished or outdated downloads and
 * passes the count to settingHandler to pick the gear icon. The static flags live for the whole
 * process, so the first resume never polls and each dialog is shown at most once per process.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.download.CommentDownload;
import com.renvivik.mobile.cityguide.ui.action.download.PhotoDownload;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.help.ListHeightUtils;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.adapter.MainAboutAdapter;
import com.renvivik.mobile.cityguide.ui.adapter.MainAdapter;
import com.renvivik.mobile.cityguide.ui.adapter.SettingsInit;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.mobile.core.common.NetstateReceiver;
import com.mobile.core.dao.tempdata.ITempDaoHolder;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IDownload;
import com.mobile.core.util.AppUtil;
import com.mobile.core.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页
 */
@SuppressLint("HandlerLeak")
public class CityMain extends DefaultActivity {

	/**
	 * Static so it outlives this activity: only the very first onResume in the process sees true
	 * and skips polling.
	 */
	private static boolean isBoot = true;
	private static boolean isShow = false;// 判断是否显示提示对话框
	private static boolean isShowComment = false;
	/**
	 * Three flags handed to every SettingsInit call (size text, max, ratio); as an array, those
	 * calls see and may change the same elements.
	 */
	private boolean[] isDown = { false, false, false };
	private ProgressBar proBar;
	private RelativeLayout probarLay;
	private TextView tvDown;
	/**
	 * Non-null only while polling; created in onResume and cleared by downStop.
	 */
	private ScheduledExecutorService service;

	/**
	 * what 1 shows the bar, hides the discovery text, uses arg1 as progress and refreshes the size
	 * text; what 2 hides the bar, restores the text and stops polling; other values are ignored.
	 */
	private Handler refresProBar = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				probarLay.setVisibility(View.VISIBLE);
				discoveryTv().setVisibility(View.GONE);
				proBar.setProgress(msg.arg1);
				tvDown.setText(SettingsInit.getInstance().getUpdateSize(isDown));
				break;
			case 2:
				probarLay.setVisibility(View.GONE);
				discoveryTv().setVisibility(View.VISIBLE);
				downStop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Marker record (type "dialog", key "001") that onCreate writes to the temp store if no match
	 * is found.
	 */
	final IData data = new IData() {

		@Override
		public String getType() {
			return "dialog";
		}

		@Override
		public String getString() {
			return "true";
		}

		@Override
		public String getKey() {
			return "001";
		}
	};
	final IOfflineDaoHolder dataAction = Plugin.getOfflineDaoHolder();
	ITempDaoHolder dao = Plugin.getTempDaoHolder();
	NetstateReceiver netstateReceiver = null;

	/**
	 * Maps a pending count to the gear icon: 0 gives the highlighted gear and 1 to 3 give numbered
	 * gears; any other value leaves the icon as it is.
	 */
	Handler settingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int count = msg.what;
			if (count == 0) {
				settingIv().setImageResource(R.drawable.btn_gear_h);
			}
			if (count == 1) {
				settingIv().setImageResource(R.drawable.btn_gear_1);
			} else if (count == 2) {
				settingIv().setImageResource(R.drawable.btn_gear_2);
			} else if (count == 3) {
				settingIv().setImageResource(R.drawable.btn_gear_3);
			}
		}
	};
	/**
	 * Pending-item tally written by checkUpdate's handler and by its later checkVersion callbacks.
	 */
	int count = 0;
	Map<String, String> updateMap = new HashMap<String, String>();

	@Override
	protected void onResume() {
		// Skipped on the first resume, so polling only starts after returning to this screen.
		if (!isBoot) {
			SettingsInit.init(this, null);
			proBar.setMax(SettingsInit.getInstance().countMax(isDown));
			// A fresh scheduler on each resume; onPause's downStop shuts the previous one, so
			// pollers do not pile up.
			service = Executors.newScheduledThreadPool(1);
			service.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// The message is bound to refresProBar; countRation decides what and arg1 and
					// whether it is delivered.
					Message msg = refresProBar.obtainMessage();
					SettingsInit.getInstance().countRation(msg, isDown);
				}
			}, 0, 2, TimeUnit.SECONDS);
		}
		isBoot = false;
		super.onResume();
		MobclickAgent.onResume(this);// umeng
	}

	@Override
	protected void onPause() {
		// Stop polling whenever the screen leaves the foreground.
		downStop();
		super.onPause();
		MobclickAgent.onPause(this);// umeng
	}

	/**
	 * shutdown stops future ticks without interrupting a running one; nulling the field makes
	 * repeat calls (from onPause and from what 2) harmless.
	 */
	private void downStop() {
		if (service != null) {
			service.shutdown();
			service = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_main);
		proBar = (ProgressBar) findViewById(R.id.progressBar1);
		probarLay = (RelativeLayout) findViewById(R.id.city_probar_ll);
		tvDown = (TextView) findViewById(R.id.city_down_tv2);

		ImageView cityList = (ImageView) findViewById(R.id.city_main_citylist);
		cityList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CityMain.this, "btn_city_list");
				Intent it = new Intent(CityMain.this, MoreCity.class);
				startActivity(it);
			}
		});

		// Resets the shared TempContent filters, type and map choice each time the home screen is
		// created.
		TempContent.initFilters();
		TempContent.currentType = EntityType.ALL;
		TempContent.isBaiDu = MapHelper.isBaiDu();

		mainIv().setImageResource(R.drawable.bg_homepic);

		settingIv().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CityMain.this, Settings.class);
				startActivity(intent);
			}
		});

		initMainView();
		initAboutView();
		/** 向数据库写入一条数据，代表曾经显示过提示对话框 **/
		dao.getData(new IDataEvent<List<IData>>() {

			@Override
			public void onProcessFinish(int what, List<IData> result) {
				// Adds the marker only when the lookup returns nothing, so it is stored once.
				if (result == null || result.size() == 0) {
					dao.addItem(null, data);
				}
			}
		}, data);

		/**
		 * 首次启动时，将assets中的城市列表写入本地
		 */
		if (TempContent.isFirstBoot) {
			// On first boot the bundled city list is copied out of assets, then the download
			// prompt is shown.
			String filePath = TempContent.APK_PATH + "citylist";
			FileUtil.string2File(FileUtil.readFileAssets2String(this,
					"citylist"), filePath);
			showDialog();// 下载提示
			// 设置统计数据
			Map<String, String> params = new HashMap<String, String>();
			params.put("city", TempContent.getCityId().toString());
			MobclickAgent.onEvent(this, "first_visit", params);
		}
		// 设置统计启动时间数据
		if (Welcome.startTime != null) {
			// Whole seconds by integer division, e.g. 3500 ms gives 3; startTime is cleared
			// afterwards so the launch is reported only once.
			Long cost = (System.currentTimeMillis() - Welcome.startTime) / 1000;
			Map<String, String> params = new HashMap<String, String>();
			params.put("cost", cost.toString());
			MobclickAgent.onEvent(this, "launch", params);
			Welcome.startTime = null;
		}
		// 初始化分享数据
		ComSer.getInstance().shareStart(this);

	}

	public void showDialog() {
		// The static flag limits the prompt to one showing per process, even if the activity is
		// recreated.
		if (!isShow) {
			isShow = true;
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"离线地图和照片尚未下载，建议你现在下载以获取更好的使用体验。下载时你可以正常使用城市指南")
					.setPositiveButton("现在下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(CityMain.this, Settings.class);
							startActivity(intent);
						}
					}).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			dlg.show();
		}
	};

	/**
	 * 点评发布后在首页弹出更新提示
	 */
	public void showCommentDialog() {
		if (!isShowComment) {
			// Set before the AppUtil check, so the check runs at most once per process whether or
			// not the dialog appears.
			isShowComment = true;
			if (AppUtil.isFirstShowUpdate("comment")) {
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setTitle("内容更新")
						.setMessage("有最新的" + TempContent.getCityName() + "点评的更新啦，更新时你可以正常使用城市指南")
						.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(CityMain.this, Settings.class);
								startActivity(intent);
							}
						}).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
				dlg.show();
			}
		}
	}

	private void initMainView() {
		if (discoveryTv().getVisibility() == View.VISIBLE) {
			discoveryTv().setText("发现" + TempContent.getCityName());
		}

		int lineCount = TempContent.getCity().getLineCount();
		// 此城市没有线路时，不显示列表首项
		List<Map<String, Object>> data = DataCfg.getMainList();
		if (lineCount == 0)
			data.remove(0);

		mainView().setAdapter(new MainAdapter(this, data));
		// 动态设置高度,达到listview显示在lin中
		ListHeightUtils.setListViewHeightBasedOnChildren(mainView());// 置于setAdapter后

		// 首页频道点击(地图、线路、景点、美食、酒店)
		mainView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isTotal = false;
				// isTotal holds only for the first channel tap in a first-boot session; isUsedMain
				// is set right after, so later taps are not reported.
				if (TempContent.isFirstBoot && !TempContent.isUsedMain) {
					isTotal = true;
				}
				TempContent.isUsedMain = true;
				@SuppressWarnings("unchecked")
				Class<?> activity = (Class<?>) MainAdapter.data.get(position).get("otherType");
				String name = "概括";
				Map<String, String> params = new HashMap<String, String>();
				// Entries naming an activity open it directly and are reported under the default
				// name.
				if (activity != null) {
					Intent intent = new Intent(CityMain.this, activity);
					startActivity(intent);
					if (isTotal) {
						params.put("name", name);
						MobclickAgent.onEvent(CityMain.this, "first_channel", params);
					}
				} else {
					// Without an activity, the entity type picks the reported name, e.g. HOTEL
					// gives "酒店"; a type matching none keeps the default.
					EntityType type = (EntityType) MainAdapter.data.get(position).get("type");
					if (isTotal) {
						if (type.equals(EntityType.SIGHT))
							name = "景点";

						if (type.equals(EntityType.LINE))
							name = "线路";

						if (type.equals(EntityType.ITINERARY))
							name = "攻略";

						if (type.equals(EntityType.MERCHANT))
							name = "餐馆";

						if (type.equals(EntityType.HOTEL))
							name = "酒店";

						if (type.equals(EntityType.MAP))
							name = "地图";

						params.put("name", name);
						MobclickAgent.onEvent(CityMain.this, "first_channel", params);
					}
					// ITINERARY opens its own list; other types set the global current type and
					// map flag before MainFrame.goListOrMap.
					if (type.equals(EntityType.ITINERARY)) {
						Intent intent = new Intent(CityMain.this, ItineraryList.class);
						startActivity(intent);
					} else if (type != null) {
						TempContent.currentType = type;
						TempContent.isMap = false;
						if (type.equals(EntityType.MAP)) {
							TempContent.isMap = true;
						}
						MainFrame.goListOrMap();
					}
				}
			}
		});

		TextView tvCityName = (TextView) findViewById(R.id.txtCityName);
		String cityName = TempContent.getCityName();
		// Font size follows name length: 2 characters give 40, exactly 4 give 30, 6 give 22.
		if (cityName.length() < 4) {
			tvCityName.setTextSize(40);
		} else if (cityName.length() == 4) {
			tvCityName.setTextSize(30);
		} else {
			tvCityName.setTextSize(22);
		}
		tvCityName.setText(cityName);
		findViewById(R.id.RelativeLayout1).requestFocus();
		// Registers the network receiver that onDestroy unregisters.
		checkState();
	}

	private void initAboutView() {
		aboutListView().setAdapter(new MainAboutAdapter(this));
		// 动态设置高度,达到listview显示在lin中
		ListHeightUtils.setListViewHeightBasedOnChildren(aboutListView());
		aboutListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map onto DataCfg's about data, which MainAboutAdapter is expected to
				// show in the same order.
				Map<String, Object> map = DataCfg.getAboutData().get(position);
				Class<?> activity = (Class<?>) map.get("otherType");
				if (activity != null) {
					Intent intent = new Intent(CityMain.this, activity);
					startActivity(intent);
				} else {
					// Entries without an activity either share or, for any other action, open the
					// feedback form.
					if (map.get("MainAction").equals(MainAboutAdapter.MainAction.Share_to_Others)) {
						ComSer.getInstance().shareSNS(CityMain.this);

					} else {
						Intent it = new Intent(CityMain.this, FeedbackAct.class);
						startActivity(it);
					}
				}
			}
		});
	}

	private void checkState() {
		/** ---------- 增加网络状态监听处理逻辑 --------------- **/
		netstateReceiver = new NetstateReceiver(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					settingHandler.sendEmptyMessage(0);
				} else {
					checkUpdate();
				}
			};
		}, this);
		netstateReceiver.register();
	}

	private void checkUpdate() {
		DownloadLog2FileAction.getInstance().getDownloadDataList(new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				List<IData> datas = (List<IData>) msg.obj;
				// Starts as 3 minus the record count, minus 1 more without mounted external
				// storage, e.g. 2 records and no card give 0.
				count = 3 - datas.size();
				boolean sdCardExist = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				if (!sdCardExist) {
					count--;
				}
				// Null records or records without a string just resend the current count.
				for (IData data : datas) {
					boolean isCheck = true;
					if (data != null && data.getString() != null) {
						FileInfo fileInfo = FileInfo.newInstance(data);
						final Integer version = fileInfo.getVersion();
						// The record key is parsed as an int to find its content type; a
						// non-numeric key throws.
						final IDownload download = ContentType.get(Integer.parseInt(data.getKey()))
								.getDownload();
						// Photo downloads with a known length are incomplete while length exceeds
						// ratio (e.g. 500 vs 300); all others while ratio is below 100.
						if (!(download instanceof PhotoDownload && fileInfo.getLength() != null)) {
							if (fileInfo.getRatio() < 100) {
								isCheck = false;
								count++;
							}
						} else {
							int size = Integer.parseInt(fileInfo.getLength());
							if (size > fileInfo.getRatio()) {
								isCheck = false;
								count++;
							}
						}
						// The count is sent after each record, so the icon updates as the loop
						// goes.
						Message setMsg = new Message();
						setMsg.what = count;
						settingHandler.sendMessage(setMsg);
						if (isCheck)// 下载已完成，检查是否有新版本
						{
							// Only finished downloads are checked; a non-null result counts as
							// outdated, raises count and resends it, possibly after the loop has
							// ended.
							download.checkVersion(new IDataEvent<FileInfo>() {

								@Override
								public void onProcessFinish(int what, FileInfo result) {
									if (result != null) {
										count++;// 表示过期了
										Message setMsg = new Message();
										setMsg.what = count;
										settingHandler.sendMessage(setMsg);
										if (download instanceof CommentDownload) {
										}
									}
								}
							}, version);
						}
					} else {
						Message setMsg = new Message();
						setMsg.what = count;
						settingHandler.sendMessage(setMsg);
					}

				}
			};
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call made from checkState during onCreate.
		netstateReceiver.unregister();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each view helper does a fresh findViewById on every call.
	 */
	private ImageView mainIv() {
		return (ImageView) findViewById(R.id.imageView2);
	}

	private ImageView settingIv() {
		return (ImageView) findViewById(R.id.imageView1);
	}

	private TextView discoveryTv() {
		return (TextView) findViewById(R.id.tvDiscovery);
	}

	private ListView mainView() {
		return (ListView) findViewById(R.id.text_list);
	}

	private ListView aboutListView() {
		return (ListView) findViewById(R.id.about_list);
	}

	@Override
	protected String getPageName() {
		// Name this screen reports to DefaultActivity.
		return "city_home";
	}

}
