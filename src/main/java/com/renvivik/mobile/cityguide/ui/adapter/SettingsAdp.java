/*
 * Shows three rows of downloadable content, one per ContentType index 0 to 2, whose buttons start,
 * restart or pause that type's download. Download callbacks report through
 * SettingsInit.setDownStatus, and refreshHandler, handed to SettingsInit.init, saves each
 * FileInfo, throttles progress redraws, starts unzipping and rebuilds the rows. The download,
 * unzip and timing arrays are static, so they outlive one adapter. When the row whose title
 * matches the adapter's title finishes a CommentDownload, MainFrame opens and the subclass's
 * finish() runs.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.download.CommentDownload;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.MainFrame;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.entity.DownloadInfo;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IDownload;
import com.mobile.core.util.AppUtil;
import com.mobile.core.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理文件基类
 * 
 */
public abstract class SettingsAdp extends BaseAdapter {

	private LayoutInflater inflater = null;

	private DownloadLog2FileAction fileUtil = DownloadLog2FileAction
			.getInstance();

	private Context mthis = null;

	/**
	 * Read once in the constructor; without a network, a start request only marks the row with
	 * status 4 and no download begins.
	 */
	private boolean isNet = false;

	private boolean isSDcard = true;

	/**
	 * Picks the row that opens MainFrame after its CommentDownload succeeds, and the row that runs
	 * checkUpdate in getView.
	 */
	private String titile = null;

	static IOfflineDaoHolder dataAction = Plugin.getOfflineDaoHolder();

	private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

	private ArrayList<DownloadInfo> downloadInfos = null;

	/**
	 * Per instance, unlike the static flags below, so checkUpdate runs at most once per row for
	 * each adapter.
	 */
	boolean[] isExecute = { false, false, false };

	/**
	 * Row 2 starts true, so doUnzip for that row sets the status but starts no SettingsUnzip; the
	 * flag is cleared only in the callback of an unzip that was started.
	 */
	static boolean[] isUnzip = { false, false, true };

	/**
	 * Static, so a new adapter can find and restart downloads begun by an earlier one.
	 */
	static boolean[] isDownload = { false, false, false };

	private final static int UPDATE_GAP = 1000;

	/**
	 * Carried in msg.what and DownloadInfo.status; 4, 9 and -1 are also used as literals below.
	 */
	private final static int UPDATE_SUCESS = 1, UPDATE_UNZIP = 2,
			UPDATE_PAUSED = 3, UPDATE_OTHER = 0, UPDATE_NOT_DOWN = 6,
			UPDATE_PROCESS = 5;

	/**
	 * Click times in milliseconds; markDowloadSpeed prefers updateTime over startTime.
	 */
	private static Long[] startTime = { null, null, null }, updateTime = { null,
			null, null };

	/**
	 * Each message carries the row index in arg1 and that row's FileInfo in obj.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int pid = msg.arg1;
			FileInfo fileInfo = (FileInfo) msg.obj;
			switch (msg.what) {

			case UPDATE_SUCESS:
				fileUtil.saveData(ContentType.get(pid), fileInfo);

				isDownload[pid] = false;
				notifyDataSetChanged();

				if (ContentType.get(pid).getTitle().equals(titile)
						&& ContentType.get(pid).getDownload() instanceof CommentDownload) {
					// The city lookup is asynchronous; MainFrame starts and finish() runs in its
					// callback even when no city is found.
					dataAction.findFirstCity(new IDataEvent<City>() {

						@Override
						public void onProcessFinish(int what, City result) {
							if (result != null && TempContent.getCity() == null) {
								TempContent.setCity(result);
							}

							mthis.startActivity(new Intent(mthis, MainFrame.class));
							finish();
						}
					});
				} 
				break;
			case UPDATE_NOT_DOWN:// 首先更新
				if (ContentType.get(pid).getTitle().equals(titile)
						&& ContentType.get(pid).getDownload() instanceof CommentDownload) {
					Toast.makeText(mthis, "尚未下载点评数据,正在下载",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case UPDATE_PROCESS:
				refresh(pid, fileInfo);
				break;
			case UPDATE_UNZIP:
				doUnzip(pid, fileInfo);
				break;
			case UPDATE_PAUSED:
				fileUtil.saveData(ContentType.get(pid), fileInfo);
				notifyDataSetChanged();
				break;
			case UPDATE_OTHER:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	private boolean isRefresh = true;

	private long lastUpdatedTime = 0;

	/**
	 * Saves and redraws at most once per UPDATE_GAP: with lastUpdatedTime at T, a message at T+400
	 * ms is dropped and one at T+1200 ms goes through. Dropped updates are not queued, so the bar
	 * can lag until the next accepted one.
	 */
	private void refresh(int pid, FileInfo fileInfo) {
		if (System.currentTimeMillis() - lastUpdatedTime > UPDATE_GAP
				&& isRefresh) {
			fileUtil.saveData(ContentType.get(pid), fileInfo);
			// TODO 要考不要进度也保存，可以减少次数
			isRefresh = false;

			notifyDataSetChanged();
			lastUpdatedTime = System.currentTimeMillis();
			isRefresh = true;
		}
	}

	/**
	 * Reached from onSuccessed and from the handler's UPDATE_UNZIP case; isUnzip keeps a second
	 * call from starting another unzip while one runs.
	 */
	private void doUnzip(final int pid, final FileInfo fileInfo) {
		// getView hides the button for UPDATE_UNZIP. The callback later sets UPDATE_SUCESS.
		SettingsInit.getInstance().setDownStatus(UPDATE_UNZIP, pid, fileInfo);

		if (!isUnzip[pid]) {
			SettingsUnzip unzip = new SettingsUnzip(fileInfo, pid);

			isUnzip[pid] = true;
			unzip.start(new SettingsUnzip.ICallBack() {

				@Override
				public void getCallBack(boolean donzip) {
					// The unzip has ended either way, so a later doUnzip for this row runs again.
					// A result still true means it failed, and the row shows as interrupted.
					isUnzip[pid] = false;
					SettingsInit.getInstance().setDownStatus(donzip ? 4 : UPDATE_SUCESS, pid, fileInfo);

				}
			});
		}
	}

	// 判断网络下载速度
	private void markDowloadSpeed(int pid, FileInfo fileInfo) {
		// updateTime wins when both times are set and labels the event update; with neither set
		// nothing is reported.
		Long beginTime = 0l;
		boolean isUpdate = false;
		if (startTime[pid] != null)
			beginTime = startTime[pid];
		if (updateTime[pid] != null) {
			beginTime = updateTime[pid];
			isUpdate = true;
		}

		if (beginTime.intValue() != 0) {
			// Whole seconds; a length of 5,000,000 over 10 s gives speed 500,000, reported as
			// log10 about 5.7.
			Long useTime = (System.currentTimeMillis() - beginTime) / 1000;

			// 下载的总量
			int length = Integer.parseInt(fileInfo.getLength());

			// 照片下载疑问
			if (pid == 2) {
				length = fileInfo.getTotalSize();
			}

			// 不足一秒时按一秒计算，避免除以零
			int speed = length / Math.max(1, useTime.intValue());

			String download = "download";
			if (isUpdate) {
				download = "update";
			}

			String typeStr[] = { "db", "map", "photo" };

			// 测试用

			Map<String, String> params = new HashMap<String, String>();
			params.put("city", TempContent.getCityId().toString());
			params.put("speed", Double.toString(Math.log10(speed)));

			MobclickAgent.onEvent(mthis, download + "_" + typeStr[pid], params);
		}
	}

	/**
	 * Acts on the status the row had when its view was bound: 4 or UPDATE_OTHER start,
	 * UPDATE_PROCESS pauses, and other statuses do nothing.
	 */
	private void download(final int pid, final FileInfo fileInfo, int status) {
		// TODO 已经更新状态还在下载的问题

		if (status == UPDATE_UNZIP) {
			return;
			// 如果已经解压就不继续
		}

		final ContentType contentType = ContentType.get(pid);

		// Each call builds a fresh event capturing this adapter's context, which is why the
		// constructor restarts running downloads.
		IDownload.IDownLoadEvent downloadEvent = new IDownload.IDownLoadEvent() {

			@Override
			public void onSuccessed() {
				fileInfo.setUpdateTime(DateUtil.getNow());
				markDowloadSpeed(pid, fileInfo);
				// Row 2 skips unzipping: its ratio becomes the parsed length instead of 100 and it
				// goes straight to UPDATE_SUCESS.
				if (pid == 2) {

					fileInfo.setRatio(Integer.parseInt(fileInfo.getLength()));

					SettingsInit.getInstance().setDownStatus(UPDATE_SUCESS, pid, fileInfo);
				} else {
					fileInfo.setRatio(100);
					SettingsInit.getInstance().setDownStatus(UPDATE_UNZIP, pid, fileInfo);
					doUnzip(pid, fileInfo);
				}

			}

			@Override
			public void onProcessed(Integer ratio) {
				fileInfo.setRatio(ratio);
				// Reported only while the row is flagged as downloading, so callbacks after a
				// pause do not overwrite the paused status.
				if (isDownload[pid])
					SettingsInit.getInstance().setDownStatus(UPDATE_PROCESS, pid, fileInfo);

			}

			@Override
			public void onStarted(Integer ratio) {
			}

			@Override
			public void onPaused(Integer ratio) {
				fileInfo.setRatio(ratio);
				SettingsInit.getInstance().setDownStatus(UPDATE_PAUSED, pid, fileInfo);

				// 当暂停的时候，看是不是网络中断
				String netType = "wifi";
				if (!AppUtil.isWifi(mthis)) {
					netType = "gprs";

				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("timeout", "timeout");
				params.put("network", netType);
				// 视图流量异常
				MobclickAgent.onEvent(mthis, "interrupt", params);

			}

			@Override
			public void onFailed(Integer ratio) {
				fileInfo.setRatio(ratio);
				// Status 4 lets the next tap on this row start the download again.
				SettingsInit.getInstance().setDownStatus(4, pid, fileInfo);

			}
		};

		if (status == 4 || status == UPDATE_OTHER) {

			if (!isNet)
				SettingsInit.getInstance().setDownStatus(4, pid, fileInfo);

			else if (pid == 1 && !isSDcard)
				Tools.showTip(mthis, mthis.getString(R.string.nosd));

			else {
				// 重新设置成正在下载
				SettingsInit.getInstance().setDownStatus(9, pid, fileInfo);
				contentType.getDownload().setFileInfo(fileInfo);
				contentType.getDownload().doDownload(downloadEvent);

				isDownload[pid] = true;
			}

		} else if (status == UPDATE_PROCESS) {
			// 暂停(视图暂停/断电与中断造成的？)
			if (pid == 2 && isDownload[pid]) {

				// Row 2's photo download runs in ComSer; it is shut down and, when ComSer holds a
				// file name, its state is copied into fileInfo and saved.
				ComSer.getInstance().photoShutdown(mthis);
				if (ComSer.getInstance().fileInfo.getFileName() != null) {
					setFileInfo(fileInfo);

					fileUtil.saveData(contentType, fileInfo);
				}
			}

			SettingsInit.getInstance().setDownStatus(UPDATE_PAUSED, pid, fileInfo);

			contentType.getDownload().pauseDownload();
			isDownload[pid] = false;

		}

	}

	/**
	 * 完善fileInfo文件对象
	 * 
	 * @param fileInfo
	 */
	public void setFileInfo(FileInfo fileInfo) {
		// Copies name, length, ratio, update time and URL only when ComSer's FileInfo has a file
		// name; otherwise fileInfo is unchanged.
		if (ComSer.getInstance().fileInfo.getFileName() != null) {
			fileInfo.setFileName(ComSer.getInstance().fileInfo.getFileName());
			fileInfo.setLength(ComSer.getInstance().fileInfo.getLength());
			fileInfo.setRatio(ComSer.getInstance().fileInfo.getRatio());
			fileInfo.setUpdateTime(ComSer.getInstance().fileInfo
					.getUpdateTime());
			fileInfo.setUrl(ComSer.getInstance().fileInfo.getUrl());

			// 1.路径不需要设置
			// 2.下载状态不需要设置
		}
	}

	/**
	 * Must run on a thread with a Looper, since refreshHandler uses the no-argument Handler
	 * constructor during field initialisation.
	 */
	public SettingsAdp(Context context, String title) {
		inflater = LayoutInflater.from(context);
		mthis = context;

		titile = title;

		if (AppUtil.checkNetWork(context)) {
			isNet = true;
		}

		isSDcard = Tools.hasSdCard();
		// All instances then share SettingsInit's status lists.
		SettingsInit.init(mthis, refreshHandler);
		fileInfos = SettingsInit.fileInfos;
		downloadInfos = SettingsInit.downloadInfos;
		// update : 下载与更新不能同时进行
		for (int i = 0; i < 3; i++) {
			// A download flagged by an earlier adapter is paused, which clears the flag, then
			// restarted, which rebinds its callbacks to this instance.
			if (isDownload[i]) {
				download(i, fileInfos.get(i), UPDATE_PROCESS);
				download(i, fileInfos.get(i), UPDATE_OTHER);
			}
		}
	}

	@Override
	public int getCount() {

		return 3;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every redraw inflates a new row and rebinds the listener with
		// the current status.
		convertView = inflater.inflate(R.layout.settings_item, null);

		final int pid = position;
		ContentType contentType = ContentType.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.textView1);
		TextView tvUpdata = (TextView) convertView.findViewById(R.id.textView2);
		ImageView imgDown = (ImageView) convertView
				.findViewById(R.id.imageView1);
		ProgressBar proBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar1);

		// Final, so a tap uses the status from the last rebuild.
		final int status = downloadInfos.get(pid).status;
		final FileInfo fileInfo = fileInfos.get(pid);

		tvTitle.setText(contentType.getTitle());

		tvUpdata.setText(downloadInfos.get(pid).txt);
		imgDown.setImageResource(downloadInfos.get(pid).img);
		imgDown.setVisibility(View.VISIBLE);
		proBar.setProgress(0);
		proBar.setMax(downloadInfos.get(pid).max);
		proBar.setProgress(downloadInfos.get(pid).ratio);

		if (status == UPDATE_UNZIP)// 更新
			imgDown.setVisibility(View.GONE);
		if (status == -1)// 安装
			imgDown.setVisibility(View.GONE);

		imgDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 统计按下第几个更新按钮
				int code = pid + 1;
				if (code == 3)
					code = 4;

				// 前提:不是非自动更新已经进入到主界面
				if (TempContent.isFirstBoot && !TempContent.isUsedMain) {
					Map<String, String> event = new HashMap<String, String>();
					event.put("code", Integer.toString(code));
					MobclickAgent.onEvent(mthis, "first_visit_update", event);

				}

				// 进行计时，如果是更新的时候要有值
				if (fileInfo.getRatio() == 0) {
					startTime[pid] = System.currentTimeMillis();
				}
				if (fileInfo.getRatio() == 100) {
					updateTime[pid] = System.currentTimeMillis();
				}

				download(pid, fileInfo, status);
			}
		});

		// Only for the row matching the adapter's title or one already downloading.
		if (!isExecute[pid])
			if (contentType.getTitle().equals(titile) || isDownload[pid]) {
				SettingsInit.getInstance().checkUpdate(fileInfo, pid,
						UPDATE_UNZIP);
				isExecute[pid] = true;
			}
		return convertView;
	}

	/**
	 * Called from the handler just after MainFrame is started.
	 */
	public abstract void finish();

}
