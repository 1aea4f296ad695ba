/*
 * Drives a fixed three-row list where each row, chosen by ContentType.get(position), shows an
 * offline package's download state and lets the user start or pause it. getView builds a fresh
 * view, FileInfo and a set of Handlers per row. initHandler loads the saved record through
 * fileUtil.getData and routes to the paused, unpack, success or update-check handlers. Taps on the
 * icon, whose tag holds a DownloadState, start or pause the download. Download callbacks feed the
 * progress, paused and failed handlers, and completion runs doUnzipHandler and then
 * sucessUpdateHandler. The static arrays isUnzip and isDownload are indexed by position and shared
 * by all instances. Row 2 counts progress as items against its length instead of as a percentage.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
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

import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.IDownloadLogAction;
import com.renvivik.mobile.cityguide.ui.action.download.CommentDownload;
import com.renvivik.mobile.cityguide.ui.action.download.MapTitleDownload;
import com.renvivik.mobile.cityguide.ui.action.download.PhotoDownload;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.MainFrame;
import com.renvivik.mobile.cityguide.ui.activity.Settings.DownloadState;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.entity.IZip4Thread;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.vo.City;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IDownload;
import com.mobile.core.util.DateUtil;
import com.mobile.core.util.FileUtil;
import com.mobile.core.util.SharedUtil;

import java.io.File;
import java.text.DecimalFormat;

public abstract class DownloadListAdapter extends BaseAdapter {

		/**
		 * Called after MainFrame is started, once the comment row whose title matches the
		 * constructor title has finished updating.
		 */
		public abstract void finish();

		static IOfflineDaoHolder dataAction = Plugin.getOfflineDaoHolder();
		/**
		 * Per-row guard against unpacking twice. Row 2 starts as true, so doUnzipHandler never
		 * unpacks it; row 2 completes in onSuccessed without unpacking.
		 */
		static boolean[] isUnzip = new boolean[]{false,false,true};
		/**
		 * Set when a click starts a row's download and cleared on pause. Because it is static, it
		 * outlives this adapter, and getView uses it to trigger a version check for that row.
		 */
		static boolean[] isDownload = new boolean[]{false,false,false};
		/**
		 * Per instance, so the automatic check at the end of getView fires at most once per row
		 * even though the list calls getView again on every redraw.
		 */
		boolean[] isExecute = new boolean[]{false,false,false};// 每行只检查一次更新
		
		
		LayoutInflater inflater = null;// 用于加载xml布局文件，生成view对象
		IDownloadLogAction fileUtil = DownloadLog2FileAction.getInstance();// 用于文件IO操作
		Context context = null;
		/**
		 * Sampled once in the constructor and not refreshed afterwards.
		 */
		boolean isNet = false;
		String titile=null;

/**
  * 检查网络是否可用
  * @param context
  * @param title
  */
		public DownloadListAdapter(Context context, String title) {
			inflater = LayoutInflater.from(context); // 从当前上下文中获得layoutinflater服务
			this.context = context;
			this.titile = title;
			
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, hence the null check
			// before isAvailable.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				isNet=true;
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
		
		/**
		 * Formats ratio (a percent) of a byte length. Example: length 2097152 and ratio 50 give
		 * finishLen 1048576; 2097152/1024 = 2048 > 1024, so megabytes are used and the text shows
		 * 1M of 2M. Length 500000 stays in K at 488.28. Returns an empty string if ratio or length
		 * is null.
		 */
		private String getUpdateInfoString(FileInfo fileInfo){
			String info = "";
			if(fileInfo.getRatio()!=null&&fileInfo.getLength()!=null){
				double length = Double.parseDouble(fileInfo.getLength());
				double finishLen = length*fileInfo.getRatio()/100;
				DecimalFormat numFormart = new DecimalFormat("#.##");
				int size = 1024;
				String limit = "K";
				if ((length / size) > size) {
					size = 1024 * 1024;
					limit = "M";
				}
				info = "已下载"
						+ numFormart.format(finishLen / size)
						+ limit + ",共"
						+ numFormart.format(length / size)
						+ limit;
			}
			return info;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new row and new FileInfo and
			// handlers; row state lives in these closures and is rebuilt from the saved record on
			// redraw.
			final ContentType contentType = ContentType.get(position);
			final View itemView = inflater.inflate(R.layout.settings_item, null);
			TextView titleTv = (TextView) itemView.findViewById(R.id.textView1);
			titleTv.setText(contentType.getTitle());

			final TextView updateContentView = (TextView) itemView
					.findViewById(R.id.textView2);
			updateContentView.setText("检查更新中");
			
			final ImageView checkIV = (ImageView) itemView
					.findViewById(R.id.imageView1);
			
			final ProgressBar progressBar = (ProgressBar) itemView
					.findViewById(R.id.progressBar1);
			
//			-------定义下载所需要的参数
			final FileInfo fileInfo = new FileInfo();
			checkIV.setTag(DownloadState.INIT);
			// Shows the no-network toast for every failure, including unpack failures that post
			// here.
			final Handler failedHandler = new Handler() {
				public void handleMessage(Message msg) {
					updateContentView.setText("下载中断");
					checkIV.setImageResource(R.drawable.download_retry);
					checkIV.setTag(DownloadState.FAILED);
					Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT)
							.show();
				}
			};
			
			final Handler beginDownloadHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Needs the network flag from the constructor and a non-empty url, which only
					// checkUpdateHandler or the saved record supply.
					if(isNet&&fileInfo.getUrl()!=null&&fileInfo.getUrl().length()!=0){
						updateContentView.setText("下载正在开始");
						checkIV.setImageResource(R.drawable.download_pause);
						checkIV.setTag(DownloadState.STARTED);
					}else {
						failedHandler.sendEmptyMessage(0);
					}
				}
			};
			
			final Handler pausedHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Row 2 shows item counts against its length. msg.what 1 comes from onPaused
					// and also persists progress; what 0 (from clicks and init) only redraws.
					if(position == 2){
						if( msg.what == 1 ){
							fileUtil.saveData(contentType, fileInfo);
						}
					if(fileInfo.getLength()!=null){
							progressBar.setMax(Integer.parseInt(fileInfo.getLength()));
							//暂停更新文本显示
							updateContentView.setText("已下载"+fileInfo.getRatio()+"个"+", 共"+Integer.parseInt(fileInfo.getLength())+"个");
					}else{
						progressBar.setMax(100);
					}
					}else{
						updateContentView.setText(getUpdateInfoString(fileInfo));
					}
					progressBar.setProgress(fileInfo.getRatio());
					checkIV.setImageResource(R.drawable.download);
					checkIV.setVisibility(View.VISIBLE);
					checkIV.setTag(DownloadState.INIT);
				}
			};
			
			final Handler processHandler = new Handler() {
				public void handleMessage(Message msg) {
					// && binds tighter than ||, so the first branch is what 2 (row 2, since the
					// position is sent as what) with ratio a multiple of 3 or equal to length-1.
					// Other rows redraw and save only on multiples of 3 or above 95 and below 100;
					// e.g. 31 is skipped, 33 and 97 are saved, 100 is left to the success path.
					if(msg.what==2 && fileInfo.getRatio() % 3 == 0 || 
							msg.what==2 && fileInfo.getRatio() == Integer.parseInt(fileInfo.getLength())-1){
						progressBar.setProgress(fileInfo.getRatio());
						updateContentView.setText("已下载"+fileInfo.getRatio()+"个"+", 共"+(Integer.parseInt(fileInfo.getLength())-1)+"个");
						fileUtil.saveData(contentType, fileInfo);
					}else if ((fileInfo.getRatio() % 3 == 0||fileInfo.getRatio() > 95)&&fileInfo.getRatio()<100) {
						progressBar.setProgress(fileInfo.getRatio());
						updateContentView.setText(getUpdateInfoString(fileInfo));
						fileUtil.saveData(contentType, fileInfo);

					}
				}
			};
			
			final Handler inUnZipHandler = new Handler() {
				public void handleMessage(Message msg) {
					// The icon is hidden and tagged STARTED while unpacking runs.
					progressBar.setProgress(100);
					checkIV.setVisibility(View.INVISIBLE);
					checkIV.setTag(DownloadState.STARTED);
					updateContentView.setText("解压中,请稍候");
				}
			};
			
			final Handler sucessUpdateHandler = new Handler() {
				public void handleMessage(Message msg) {
					// The SUCESSED tag makes later clicks return at once.
					fileUtil.saveData(contentType, fileInfo);
					checkIV.setImageResource(R.drawable.done);
					checkIV.setTag(DownloadState.SUCESSED);
					checkIV.setVisibility(View.VISIBLE);
					if(position == 2){
						progressBar.setProgress(fileInfo.getRatio());
					}else{
						progressBar.setProgress(100);
					}
					updateContentView.setText("更新于" + fileInfo.getUpdateTime());
					// For the comment row named by the constructor title: sets the first stored
					// city if none is set, opens MainFrame, then calls finish.
					if (contentType.getTitle().equals(titile)&&contentType.getDownload() instanceof CommentDownload) {
						dataAction.findFirstCity(new IDataEvent<City>() {
							@Override
							public void onProcessFinish(int what,
									City result) {
								if (result != null
										&& TempContent.getCity() == null) {
									TempContent.setCity(result);
								}
								context.startActivity(new Intent(context,
										MainFrame.class));
								finish();
							}
						});
					}
				}
			};
			
			final Handler doUnzipHandler = new Handler() {
				IZip4Thread zipUtil = Plugin.getZip4Thread();

				public void handleMessage(Message msg) {
					inUnZipHandler.sendEmptyMessage(0);
					// isUnzip[position] stays true until sucessUnzip or an unzip failure clears
					// it. The four checks below are exclusive by download type, and the map row's
					// branch depends on MapHelper.isBaiDu.
					if(isUnzip[position] == false){
						isUnzip[position] = true;
						fileInfo.setRatio(100);
						if(!MapHelper.isBaiDu()&&contentType.getDownload() instanceof MapTitleDownload){
							unzipForeignMap();
						}
						if(MapHelper.isBaiDu()&&contentType.getDownload() instanceof MapTitleDownload){
							unzipBaiduMap();
						}
						if(contentType.getDownload() instanceof CommentDownload){
							unzipComment();
						}
						if(contentType.getDownload() instanceof PhotoDownload){
							unzipPhoto();
						}
					}
				}
				
				// A non-null update time is what initHandler later uses to tell an unpacked
				// package from one that is downloaded but not yet unpacked.
				private void sucessUnzip(){
					//更新时间存放在fileinfo中并保存
					fileInfo.setUpdateTime(DateUtil.getNow());
					fileUtil.saveData(contentType, fileInfo);
					sucessUpdateHandler.sendEmptyMessage(0);
					isUnzip[position] = false;
				}
				
				private void unzipForeignMap(){
					// The non-Baidu map file is only moved to the OSM path and not unpacked.
					FileUtil.renameTo(fileInfo.getDir() + fileInfo.getFileName(),
							MapHelper.getOsmFullPath());
					
					sucessUnzip();
				}
				private void unzipBaiduMap(){
					zipUtil.unZip(new IDataEvent<String>() {
						@Override
						public void onProcessFinish(int what, String result) {
							if (what == 0) {
								sucessUnzip();
							} else {
								isUnzip[position] = false;
								failedHandler.sendEmptyMessage(0);
							}
						}
					}, fileInfo.getDir() + fileInfo.getFileName(),
							Environment.getExternalStorageDirectory()
							    + "/BaiduMapSdk/","Mapdata");
				}
				private void unzipComment4Sql(final String oneFileName){
					// The whole unpacked file is read as text and run through
					// dataAction.updateData as SQL.
					String sql = FileUtil.file2String(new File(oneFileName));

					dataAction.updateData(new IDataEvent<Boolean>() {
						@Override
						public void onProcessFinish(int what, Boolean result) {
							// If the SQL fails, the file is renamed with an _err suffix,
							// errVersion records the version, and version rolls back to
							// oldVersion, so checkUpdateHandler skips that version later. Both
							// outcomes still finish through sucessUnzip.
							if (result) {
								FileUtil.delete(oneFileName);
							}
							if (result == false) {
								FileUtil.renameTo(oneFileName, oneFileName
										+ "_err");
								fileInfo.setErrVersion(fileInfo.getVersion());
								fileInfo.setVersion(fileInfo.getOldVersion());
							}
							fileInfo.setFileName(TempContent.DB_NAME);
							sucessUnzip();
						}
					}, sql);
				}
				
				private void unzipComment(){
					
					zipUtil.unZip(new IDataEvent<String>() {
						@Override
						public void onProcessFinish(int what, String result) {
							// If unpacking produced a .sqlite file, its name after the last slash
							// becomes the global TempContent.DB_NAME, e.g. a path ending
							// /data/city.sqlite gives city.sqlite; any other result is treated as
							// an SQL script path.
							if (result.indexOf(".sqlite") >= 0) {
								TempContent.DB_NAME = result
										.substring(result.lastIndexOf("/") + 1);
								fileInfo.setFileName(TempContent.DB_NAME);
								sucessUnzip();
							} else {
								unzipComment4Sql(result);
							}
						}
					}, fileInfo.getDir() + fileInfo.getFileName(),
							TempContent.APP_FILE, "");
				}
				
				private void unzipPhoto(){
					zipUtil.unZip(new IDataEvent<String>() {
							@Override
							public void onProcessFinish(int what, String index) {
								if (what == 0) {
									sucessUnzip();
								} else {
									isUnzip[position] = false;
									failedHandler.sendEmptyMessage(0);
								}
							}
						}, fileInfo.getDir() + fileInfo.getFileName(),
								TempContent.APP_FILE,
								"");
				}
			};
			
			// This handler and haveUpdateHandler reset the row to a downloadable state and differ
			// only in their status text.
			final Handler noDownloadHandler = new Handler(){
				public void handleMessage(Message msg) {
					checkIV.setImageResource(R.drawable.download);
					checkIV.setVisibility(View.VISIBLE);
					checkIV.setTag(DownloadState.INIT);
					progressBar.setProgress(0);
					updateContentView.setText("尚未下载");
				}
			};
			final Handler haveUpdateHandler = new Handler(){
				public void handleMessage(Message msg) {
					checkIV.setImageResource(R.drawable.download);
					checkIV.setVisibility(View.VISIBLE);
					checkIV.setTag(DownloadState.INIT);
					progressBar.setProgress(0);
					updateContentView.setText("有可用更新");
				}
			};
			
			final Handler doUpdateHandler = new Handler(){
				public void handleMessage(Message msg) {
					if (contentType.getTitle().equals(titile)&&contentType.getDownload() instanceof CommentDownload) {
						Toast.makeText(context, "尚未下载点评数据,正在下载", Toast.LENGTH_SHORT).show();
					}
					// The first click runs the pause branch (pausedHandler, pauseDownload,
					// isDownload cleared); the second, with the tag set to INIT, starts a fresh
					// download using the url that checkUpdateHandler just set.
					checkIV.setTag(DownloadState.STARTED);
					checkIV.performClick();
					checkIV.setTag(DownloadState.INIT);
					checkIV.performClick();
				}
			};
			
			final Handler checkUpdateHandler = new Handler(){
				public void handleMessage(Message msg) {
					final int msgWhat = msg.what;
					// Acts only on a non-null result whose version differs from errVersion.
					// msgWhat 0 (from initHandler) only refreshes fileInfo, 1 shows the update
					// notice, and 2 starts the download automatically. ComSer's current strResult
					// is stored for initHandler to use later.
					contentType.getDownload().checkVersion(new IDataEvent<FileInfo>() {
						@Override
						public void onProcessFinish(int what, FileInfo result) {
							if(result!=null){
								if(position == 2){
									progressBar.setMax(Integer.parseInt(result.getLength()));
								}
								if (fileInfo.getErrVersion().intValue() != result.getVersion().intValue()) {
									SharedUtil.setPreferStr(context, "photo_updata_json",
											ComSer.getInstance().strResult);
									fileInfo.setOldVersion(fileInfo.getVersion());
									fileInfo.setVersion(result.getVersion());
									// Row 2 keeps its own file name.
									if(position != 2){
										fileInfo.setFileName(result.getFileName());
									}
									fileInfo.setUrl(result.getUrl());
									fileInfo.setLength(result.getLength());
									if(msgWhat==1){
										haveUpdateHandler.sendEmptyMessage(0);
									}
									if(msgWhat==2){
										doUpdateHandler.sendEmptyMessage(0);
									}
								}
							}
						}
					},fileInfo.getVersion());
				}
			};
			
			final Handler initHandler = new Handler(){
				public void handleMessage(Message msg) {
					// A null obj means there is no saved record: show not downloaded and check
					// silently with what 0.
					if(msg.obj==null){
						noDownloadHandler.sendEmptyMessage(0);
						checkUpdateHandler.sendEmptyMessage(0);
					}else{
						IData data = (IData)msg.obj;
						JsonUtil.toBean(data.getString(), fileInfo);
						// A saved ratio between 0 and length shows the row as paused. Before that,
						// ComSer's photo URL list is rebuilt from the stored JSON if it is empty.
						if(fileInfo.getLength() != null&&fileInfo.getRatio()>0&&
								fileInfo.getRatio() < Integer.parseInt(fileInfo.getLength())){
							if(ComSer.getInstance().listDownUrl.size()==0){
								String result = SharedUtil.getPreferStr(context, "photo_updata_json");
								ComSer.getInstance().getDownPhotoList(result);
							}
							pausedHandler.sendEmptyMessage(0);
//						------------尚未下载完的情况
						}else if(fileInfo.getRatio() < 100 && (position != 2 || fileInfo.getRatio() == 0)){
							pausedHandler.sendEmptyMessage(0);
//							------------尚未下载完的情况
						}else{
							// A finished download on rows 0 or 1 with no update time was never
							// unpacked, so it is unpacked now. Otherwise success is shown if a
							// time exists, and when online an update check runs with what 1.
							if(fileInfo.getUpdateTime()==null&&position != 2){
								doUnzipHandler.sendEmptyMessage(0);
							}else {
								if(fileInfo.getUpdateTime()!=null){
									sucessUpdateHandler.sendEmptyMessage(0);
								}
								if(isNet){
									checkUpdateHandler.sendEmptyMessage(1);
								}
							}
						}
					}
				}
			};
			// Reads the saved record and posts it to initHandler, so every handler above must
			// exist before this call.
			fileUtil.getData(contentType, initHandler);
			checkIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((DownloadState) checkIV.getTag()).equals(DownloadState.SUCESSED)){
						return ;
					}
					IDownload.IDownLoadEvent downloadEvent = new IDownload.IDownLoadEvent() {
						@Override
						public void onSuccessed() {
							// Row 2 skips unpacking: it stamps the time, sets ratio to the full
							// count and goes straight to success. Other rows set 100 and unpack.
							if(position == 2){
								fileInfo.setUpdateTime(DateUtil.getNow());
								if(fileInfo.getLength()!=null){
									fileInfo.setRatio(Integer.parseInt(fileInfo.getLength()));
								}
								sucessUpdateHandler.sendEmptyMessage(0);
							}else {
								fileInfo.setRatio(100);
								doUnzipHandler.sendEmptyMessage(0);
							}
						}
						@Override
						public void onPaused(Integer ratio) {
							fileInfo.setRatio(ratio);
							pausedHandler.sendEmptyMessage(1);
						}
						@Override
						public void onProcessed(Integer ratio) {
							fileInfo.setRatio(ratio);
							// The position is sent as what, and processHandler tests it against 2.
							processHandler.sendEmptyMessage(position);
						}
						@Override
						public void onFailed(Integer ratio) {
							fileInfo.setRatio(ratio);
							failedHandler.sendEmptyMessage(0);
						}
						@Override
						public void onStarted(Integer ratio) {
						}
					};
					
					if(((DownloadState) checkIV.getTag()).equals(DownloadState.INIT)||
						   ((DownloadState) checkIV.getTag()).equals(DownloadState.FAILED)){
						// The map row requires mounted external storage before starting.
						if(contentType.equals(ContentType.Map)){
							boolean sdCardExist = Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED);
							if(!sdCardExist){
								Toast.makeText(context, R.string.nosd, Toast.LENGTH_SHORT).show();
								return ;
							}
						}
						
						beginDownloadHandler.sendEmptyMessage(0);
						// The downloader receives this row's fileInfo, which the callbacks above
						// also update.
						contentType.getDownload().setFileInfo(fileInfo);
						contentType.getDownload().doDownload(downloadEvent);
						isDownload[position] = true;
					}else if(((DownloadState) checkIV.getTag()).equals(DownloadState.STARTED)){
						// When pausing row 2 during an active download, ComSer's photo download is
						// shut down and its progress, if it has a file name, is copied into
						// fileInfo and saved.
						if(position==2&&isDownload[position]){
							ComSer.getInstance().photoShutdown(context);
							if(ComSer.getInstance().fileInfo.getFileName()!=null){
								fileInfo.setFileName(ComSer.getInstance().fileInfo.getFileName());
								fileInfo.setLength(ComSer.getInstance().fileInfo.getLength());
								fileInfo.setRatio(ComSer.getInstance().fileInfo.getRatio());
								fileInfo.setUpdateTime(ComSer.getInstance().fileInfo.getUpdateTime());
								fileInfo.setUrl(ComSer.getInstance().fileInfo.getUrl());
								fileUtil.saveData(contentType, fileInfo);
							}
						}
						pausedHandler.sendEmptyMessage(0);
						contentType.getDownload().pauseDownload();
						isDownload[position] = false;
					}
				}
			});
			// Runs once per row, for the row whose title matches the constructor title or one
			// still marked as downloading; what 2 makes a newer version download automatically.
			if(!isExecute[position] && (contentType.getTitle().equals(titile)||isDownload[position])){
				checkUpdateHandler.sendEmptyMessage(2);
				isExecute[position] = true;
			}
			return itemView;
		}

	}
