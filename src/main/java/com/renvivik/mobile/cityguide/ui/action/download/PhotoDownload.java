/*
 * Checks for and downloads a city's photo files. checkVersion asks the server for the photo list,
 * lets ComSer parse it into listDownUrl, and reports a FileInfo, or null when no update can be
 * offered. doDownload queues one task per remaining URL on a single-thread pool, so files arrive
 * in list order. Each file is saved under APP_FILE/cityId/type/ and its name is recorded so that a
 * later run can resume. pauseDownload stops the pool and reports the ratio reached.
 */
package com.renvivik.mobile.cityguide.ui.action.download;

import com.renvivik.framework.util.HttpUtil;
import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IDownload;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhotoDownload extends AbstractDownloadImpl {
	private ExecutorService service;
	private IDownload.IDownLoadEvent downLoadEvent;
	@Override
	public void checkVersion(final IDataEvent<FileInfo> dataEvent,final int nowVersion) {
		Plugin.getHttp4CityGuide().checkPhoto(new IDataEvent<String>() {

			@Override
			public void onProcessFinish(int what, String result) {
				FileInfo fileInfo = new FileInfo();
				try {
					if(result.length()==0){
						dataEvent.onProcessFinish(what, null);
						return;
					}
					// ComSer fills listDownUrl here, and the length set below counts its entries,
					// so this call must come first.
					ComSer.getInstance().getDownPhotoList(result);
					JSONObject jsonObj = new JSONObject(result);
					// A version string that isn't a number throws, and the catch turns that into a
					// null FileInfo.
					int version = Integer.valueOf(jsonObj.getString("version"));
					if(nowVersion==version){
						dataEvent.onProcessFinish(what, null);
						return;
					}
					Integer totalSize = Math.abs(Integer.valueOf(jsonObj.getString("TotalSize")));
					fileInfo.setVersion(version);
					fileInfo.setTotalSize(totalSize);
					fileInfo.setUrl(jsonObj.getString("urlTemplate"));
					fileInfo.setLength(ComSer.getInstance().listDownUrl.size()+"");
				}catch (Exception e) {
					e.printStackTrace();
					// A reply that can't be read offers no update, as an empty one.
					fileInfo = null;
				}
				dataEvent.onProcessFinish(what, fileInfo);
			}
		}, Integer.toString(nowVersion));

	}
	@Override
	public void doDownload(IDownload.IDownLoadEvent doEvent) {
		this.downLoadEvent=doEvent;
		final int max=ComSer.getInstance().listDownUrl.size();
		// Resumes from the index ComSer finds for the last recorded file name; the loop below
		// starts at that index itself.
		int listId = ComSer.getInstance().getListId(getFileInfo().getFileName());
		// With max 5 and listId 4 the recorded file is the last one, so success is reported
		// without queuing anything.
		if(listId==max-1){
			this.downLoadEvent.onSuccessed();
		}else{
			// A pool left shut down by a pause or a failure can't take tasks, so a new one is
			// made.
			if(service==null || service.isShutdown()){
				service = Executors.newFixedThreadPool(1);
			}
			ComSer.getInstance().setDService(service,downLoadEvent);
			// Tasks shut down their own pool through this copy and not through the field, which a
			// later doDownload may replace.
			final ExecutorService pool = service;
			final HttpUtil httpUtil = new HttpUtil();
			for(int i=listId;i < max;i++){
				final int id=i;
				service.submit(new Runnable(){
					@Override
					public void run() {
						HashMap<String, String> map = ComSer.getInstance().listDownUrl.get(id);
						String url = map.get("url");
						// The entry stays in dTempList while its file is fetched and is removed
						// only on success.
						ComSer.getInstance().dTempList.put(id,map.get("type")+";"+url);
						String path = TempContent.APP_FILE+ TempContent.getCityId()+"/"+map.get("type")+"/";
						int rs = httpUtil.downFile(url, path,null);
						if(rs==0){
							ComSer.getInstance().dTempList.remove(Integer.valueOf(id));
							getFileInfo().setFileName(Tools.getFileName(url));
							ComSer.getInstance().fileInfo = getFileInfo();
						}else{
							// A failed file ends this run: the queued tasks are dropped, so no
							// progress or success follows the failure.
							pool.shutdownNow();
							downLoadEvent.onFailed(getFileInfo().getRatio());
							return;
						}
						// Progress is reported as a 1-based count.
						downLoadEvent.onProcessed(id+1);
						// The task for the last index reports success; it runs only when every
						// earlier task succeeded.
						if(id==max-1){
							downLoadEvent.onSuccessed();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void pauseDownload() {
		if(service!=null && !service.isShutdown()){
			service.shutdownNow();
		}
		// Expects doDownload to have run first, since that sets downLoadEvent.
		this.downLoadEvent.onPaused(getFileInfo().getRatio());
	}
}
