/*
 * Shared helper for the city guide's screens: it fills rating lists from a rate record fetched
 * asynchronously, parses photo download JSON, saves pending downloads, migrates stored download
 * data after an app update, drives the share prompt and exit dialog, and reads location, search
 * history, comment drafts and trip spots. Several members share state across calls:
 * getDownPhotoList fills listDownUrl, which getListId searches. setDService must run before
 * photoShutdown can stop anything. getStartNbr sets startNbr, which shareStart then reads. Map
 * filter selection lives in DataCfg's dialog data, which getSelectTable, getSelectStr, isFav,
 * isMix and clearMapDialogData all read or change.
 */
package com.renvivik.mobile.cityguide.ui.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renvivik.framework.util.ArrayUtil;
import com.renvivik.framework.util.JsonHelper;
import com.renvivik.framework.util.Tools;
import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.UiHelper;
import com.renvivik.mobile.cityguide.ui.action.impl.PoiHistoryAction;
import com.renvivik.mobile.cityguide.ui.activity.CommentList;
import com.renvivik.mobile.cityguide.ui.activity.dialog.AppDialog;
import com.renvivik.mobile.cityguide.ui.activity.help.ListHeightUtils;
import com.renvivik.mobile.cityguide.ui.adapter.RateAdapter;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.ui.entity.CheckPhotoBean;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.vo.Comment;
import com.renvivik.mobile.cityguide.vo.DraftBean;
import com.renvivik.mobile.cityguide.vo.Rate;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.renvivik.mobile.cityguide.vo.Spot;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.IDownload;
import com.mobile.core.util.AppUtil;
import com.mobile.core.util.SharedUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.codehaus.jackson.type.TypeReference;

/**
 * Reached only through getInstance, so every caller shares the same lists, maps and counters.
 */
public class ComSer {
	/**
	 * Each entry has keys "url" and "type". List positions are the ids that getListId returns.
	 */
	public  ArrayList<HashMap<String, String>> listDownUrl=new ArrayList<HashMap<String, String>>();
	public  ArrayList<String> listErrorUrl=new ArrayList<String>();
	/**
	 * Set before parsing, so it keeps the last non-null input even when parsing then fails.
	 */
	public  String strResult;
	private static ComSer comSer=null;//服务类（单态模式）
	/**
	 * dService and doEvent are always set together by setDService.
	 */
	private ExecutorService dService=null;
	private IDownload.IDownLoadEvent doEvent=null;
	public FileInfo fileInfo=new FileInfo();

	@SuppressLint("UseSparseArrays")
	public  Map<Integer, String> dTempList=new ConcurrentHashMap<Integer, String>();
	/**
	 * Created on the first call, and the same instance is returned after that.
	 */
	public static ComSer getInstance()
	{
		if(comSer==null) {
			comSer=new ComSer();
		}
		return comSer;
	}
	private ComSer(){};

	/**
	 * Does nothing when the source has zero comments, so the list keeps any adapter it already
	 * has. The height adjustment runs only after the new adapter is attached.
	 */
	public void rateListRefresh(final Context context,final ListView rateList,Rate result,SourceIndex sourceIndex){
		if(sourceIndex.getCommentCount()!=0){
			List<Map<String, Object>>list = DataCfg.getRateData(result);
			RateAdapter adapter = new RateAdapter(context, list,sourceIndex.getCommentCount());
			rateList.setAdapter(adapter);
			ListHeightUtils.setListViewHeightBasedOnChildren(rateList);
		}

	}


	public void showRateList(final Context context, final View review, IOfflineDaoHolder  daoHolder, final SourceIndex sourceIndex, Integer rateId){

		// Everything below runs in the callback once the Rate with rateId is loaded. A null result
		// leaves the view untouched.
		daoHolder.findEntityById(new IDataEvent<Rate>() {
			@Override
			public void onProcessFinish(int what, final Rate result) {
				if(result!=null){
					final ListView rateList = (ListView) review.findViewById(R.id.rate_list);
					// Tapping the whole block or any row opens CommentList, but only if the loaded
					// rate reports at least one comment.
					review.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(result.getCommentCount()>0){
								context.startActivity(new Intent(context, CommentList.class));}
						}
					});
					rateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if(result.getCommentCount()>0){
								context.startActivity(new Intent(context, CommentList.class));
							}
						}
					});
					RatingBar rb_star = (RatingBar)review.findViewById(R.id.small_ratingbar);
					// The stars come from the source index score, not from the loaded rate.
					rb_star.setRating(DataCfg.getImageScore(sourceIndex.getScore()));
					rateListRefresh(context, rateList, result, sourceIndex);
				}
			}
		}, rateId, Rate.class);
	}


	/**
	 * Matches local and network entries by "Id" and deletes a cached CityGuide_<Id>.apk when that
	 * city's "Url" changed or the city is gone from netList. For example, local Id 5 with url A
	 * against network Id 5 with url B deletes CityGuide_5.apk, and a local Id 7 missing from
	 * netList also deletes its file. Network entries must carry non-null "Id" and "Url", because
	 * equals is called on their values.
	 */
	public void checkUrlIsChanged ( List<Map<String, Object>> list ,List<Map<String, Object>> netList) {
		for(Map<String, Object>lisItem:list){
			boolean isOldCityStillExist = false;
			for(Map<String, Object>netItem:netList){
				if(netItem.get("Id").equals(lisItem.get("Id"))){
					if(!netItem.get("Url").equals(lisItem.get("Url"))){
						File apkFile= new File(TempContent.APK_PATH+"CityGuide_"+lisItem.get("Id")+".apk");
						if(apkFile.exists()){
							apkFile.delete();
						}
					}
					// Set whether or not the URL changed, so a matched city skips the missing-city
					// deletion below.
					isOldCityStillExist = true;
					break;
				}
			}
			if(!isOldCityStillExist){
				File apkFile= new File(TempContent.APK_PATH+"CityGuide_"+lisItem.get("Id")+".apk");
				if(apkFile.exists()){
					apkFile.delete();
				}
			}
		}

	}

	/**
	 * 解析图片下载地址
	 */
	public  void getDownPhotoList(String result){
		if(result!=null){
			try {
				strResult=result;
				// Cleared before parsing, so an exception leaves only the entries added before it.
				listDownUrl.clear();
				CheckPhotoBean photoData= JsonHelper.fromJsonToType(result, new TypeReference<CheckPhotoBean>() {});
				String type="pics";
				if(photoData.getCategory()!=null){
					String[]pList=photoData.getCategory().get(type);
					for (int i = 0; i < pList.length; i++) {
						// Placeholders are filled per file name. For example, template
						// ".../${cityId}/${category}/${filename}" with city 12 and file "a.jpg"
						// gives ".../12/pics/a.jpg".
						String url=photoData.getUrlTemplate().trim();
						url=url.replace("${cityId}", TempContent.getCityId().toString());
						url=url.replace("${category}",type.trim());
						url=url.replace("${filename}",pList[i].trim());
						HashMap<String, String> map=new HashMap<String,String>();
						map.put("url", url);
						map.put("type", type);
						listDownUrl.add(map);
					}
				}
			} catch (Exception e) {
				// Any failure, including a category map with no "pics" array, ends here and is
				// only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取某类型下载的 id
	 * @param str
	 * @return int
	 */
	public int getListId(String str){
		// Results: null gives 0, "end" gives the last index (-1 when the list is empty), and any
		// other string gives the index of the first URL whose file name equals it, or -1 if none
		// does.
		int id=-1;
		if(str==null){
			id=0;
		}else if("end".equals(str)){
			id=listDownUrl.size()-1;
		}else {
			for (int i = 0; i <listDownUrl.size(); i++) {
				String url=Tools.getFileName(listDownUrl.get(i).get("url"));
				if(str.equals(url)){
					id=i;
					break;
				}
			}
		}
		return id;
	}
	public void downTempToDB(Context context){
		if(dTempList.size()>0){
			DBSer dbSer=new DBSer(context, 2);
			// All keys are written first and the map is cleared only afterwards.
			for (int i : dTempList.keySet()) {
				if(dTempList.get(i)!=null){
					// Index 0 is the type and index 1 the URL, so a value without ";" throws here.
					String[] temp= dTempList.get(i).split(";");
					String type=temp[0];
					String url=temp[1];
					dbSer.setDownUrl("DownTemp", url, type);
				}
			}
			dTempList.clear();
		}

	}

	public void setDService(ExecutorService dService,IDownload.IDownLoadEvent doEvent){
		this.dService=dService;
		this.doEvent=doEvent;
	}

	public void photoShutdown(Context context){
		// Needs both values from setDService. shutdownNow interrupts running downloads and drops
		// queued ones.
		if(dService!=null&&doEvent!=null){
			dService.shutdownNow();
		}
	}
	public void updateVer(Context context){
		// Runs only on the first launch after an app update.
		if(AppUtil.isFirstRunSinceUpdate()){
			DBSer dbSer=new DBSer(context, 2);
			FileInfo newFileInfo=new FileInfo();
			String rs=dbSer.getDownStr(2);//取出版本信息
			if(rs!=null&&rs.length()>0){
				JsonUtil.toBean(rs, newFileInfo);
				// The two checks are separate ifs, so when doUpdateVer raises the ratio to 100,
				// the second branch also runs and saves it. For example, ratio 40 with oldVersion
				// 3 becomes version 3, ratio 100 and length "100". Ratio 40 with oldVersion 0
				// becomes ratio 0, the stored record is deleted, and nothing is written back.
				if(newFileInfo.getRatio()<100){
					doUpdateVer(dbSer, newFileInfo);
				}
				if(newFileInfo.getRatio()==100){
					newFileInfo.setLength("100");
					String jsonString=JsonUtil.toJsonString(newFileInfo);
					dbSer.updatePhotoStr(jsonString);
				}
			}
			String rs1=dbSer.getDownStr(0);//取出html信息
			if(!TextUtils.isEmpty(rs1)){
				// Stored records 0 and 1 are copied to preferences under keys built from that
				// content type's position followed by its type.
				SharedUtil.setPreferStr(context, ContentType.get(0).getPosition().toString()+ContentType.get(0).getType(), rs1);
			}
			String rs2=dbSer.getDownStr(1);//取出json信息
			if(!TextUtils.isEmpty(rs2)){
				SharedUtil.setPreferStr(context, ContentType.get(1).getPosition().toString()+ContentType.get(1).getType(), rs2);
			}
		}
	}

	private void doUpdateVer(DBSer dbSer, FileInfo newFileInfo) {
		// An oldVersion of 0 restarts the download from zero. Otherwise the old version is
		// restored as complete.
		if(newFileInfo.getOldVersion()==0){
			newFileInfo.setRatio(0);
			dbSer.delPhotoStr();
		}else{
			newFileInfo.setVersion(newFileInfo.getOldVersion());
			newFileInfo.setRatio(100);

		}
	}

    public void shareStart(final Activity activity){
        // The dialog appears only on a launch where startNbr is exactly 3, so getStartNbr must
        // have run first.
        if(!isShare(activity)){//还没有分享过
            if(startNbr==3){
            	MobclickAgent.onEvent(activity, "share_popup");
                AppDialog.showShareDialog(activity,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	MobclickAgent.onEvent(activity, "share_tips");
                        shareSNS(activity);
                    }
                });
                // The shared flag is set as soon as the dialog is shown, whatever the user picks,
                // so later calls never show it again.
                setShare(activity);
            }
        }
    }

    public int startNbr=0;//启动次数
    /**
     * Increments the persisted launch counter and returns the new value, so the first call returns
     * 1.
     */
    public int getStartNbr(Context context){
        startNbr=SharedUtil.getPreferInt(context, "key_share_exit", 0);
        startNbr++;
        SharedUtil.setPreferInt(context, "key_share_exit", startNbr);
        return startNbr;
    }
    public void shareSNS(Activity activity){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, "示例旅行的手机『"+TempContent.getCity().getName()+"城市指南』蛮靠谱，都是网友分享的攻略、吃住玩点评，还能离线使用，省流量也方便...覆盖的城市也很全，建议大家试试，下载地址 http://m.cityguide.example/cityguides.aspx?src=appshare");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens a chooser with request code 11, so any result returns to the activity's
        // onActivityResult.
        activity.startActivityForResult(Intent.createChooser(intent, "选择分享软件"),11);
    }
    public boolean isShare(Context context){
        return SharedUtil.getPreferBool(context, "key_share_true",false);
    }
    public void setShare(Context context){
        SharedUtil.setPreferBool(context, "key_share_true",true);
    }

	public void exitApp(final Activity activity) {
			AppDialog.showExitApp(activity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityManager activityMgr= (ActivityManager)activity.
							getSystemService(Context.ACTIVITY_SERVICE);
					// Runs only when the user confirms. The app then ends its own process.
					activityMgr.restartPackage(activity.getPackageName());

					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
	}

	/**
	 * 获取行政地区map
	 * @param context
	 * @return Map<String,String>
	 */
	public Map<String, String> getLocationMap(Context context) {
		// Insertion order is kept: the whole-city entry with id "0" comes first, then the database
		// rows. A repeated name overwrites the id but keeps its first position.
		Map<String, String>locMap=new LinkedHashMap<String, String>();
		locMap.put("全"+TempContent.getCity().getName(), "0");
		DBSer db=new DBSer(context, 1);
		ArrayList<HashMap<String,String>> mapList=db.getLocation();
		for (HashMap<String, String> map : mapList) {
			locMap.put(map.get("name"), map.get("id"));
		}
		return locMap;
	}

	public List<SourceIndex> getSearchSource(Context context) {
		List<SourceIndex> resources = new ArrayList<SourceIndex>();
		DBSer db = new DBSer(context,2);
		ArrayList<HashMap<String,String>> searchData=db.getSearchHistory();
		for (HashMap<String, String> map : searchData) {
			SourceIndex source =new SourceIndex();
			// A non-numeric "id" makes parseInt throw, and no history is returned.
			source.setId(Integer.parseInt(map.get("id")));
			source.setTableName(map.get("key"));
			source.setName(map.get("content"));
			resources.add(source);
		}
		return resources;
	}


	//得到选中的 内容
	public List<String> getSelectTable(){
		List<String> listTable=new ArrayList<String>();
		for (Map<String, Object>map : DataCfg.getMapDialogData()) {
			// Entries without a "table" value, such as the favorites entry checked by isFav, are
			// never added.
			if(map.get("table")!=null&&(Boolean) map.get("select")){
				listTable.add(map.get("table").toString());
			}
		}
		// Returns null instead of an empty list, so callers must check for null.
		if(listTable.size()==0){
			listTable=null;
		}
		return listTable;
	}
	//得到选中的 内容
	public String getSelectStr(){
		String str="";
		for (int i = 0; i < DataCfg.getMapDialogData().size(); i++) {
			Map<String, Object>map = DataCfg.getMapDialogData().get(i);
			// The last selected entry decides the result. Index 0 is selected only when isFav is
			// true, so it always yields "个收藏". Index 2 yields "个" plus its title. Indexes above 2
			// yield "家" plus the title, so selecting indexes 1 and 4 with the title X at 4 gives
			// "家X".
			if((Boolean)map.get("select")){
				if(i>2){
					str="家"+map.get("title").toString();
				}
				else{
					str=map.get("title").toString();
				}
				if(i==0&&getInstance().isFav()){
					str="个收藏";
				}
				if(i==2){
					str="个"+map.get("title").toString();
				}

			}
		}
		return str;
	}


	/**
	 * 获取收藏资源
	 * @param isAll
	 * @param listTable
	 * @return
	 */
	public List<SourceIndex> getFavSource(boolean isAll,List<String> listTable) {
		// Both arguments are ignored here. Each returned favorite is marked as saved.
		PoiHistoryAction fav=new PoiHistoryAction();
		List<SourceIndex> favList= fav.favSourceIndexs();
		for (SourceIndex sourceIndex : favList) {
			sourceIndex.setSaved(true);
		}
		return favList;
	}






	public synchronized  boolean isFav(){
		// Reads the first dialog entry's "select" value as text, so anything but "true" (ignoring
		// case) counts as false.
		return Boolean.parseBoolean(DataCfg.getMapDialogData().get(0).get("select").toString());
	}
	public synchronized boolean isMix(){
		boolean isMix=true;
		boolean isFav=isFav();
		// Not mixed only when favorites are off and exactly one table is selected.
		if(!isFav&&getSelectTable()!=null&&getSelectTable().size()==1){
			isMix=false;
		}
		return isMix;
	}
	public void isLocalCity(Context context) {
		boolean isLocal=false;
		String[] cenStr=getLat(context);
		// Index 0 is latitude, 1 longitude and 2 the city name, as built by getLat.
		double[] cenLat={Double.parseDouble(cenStr[0]),Double.parseDouble(cenStr[1])};
		String name=cenStr[2];
		if(!TextUtils.isEmpty(LocateSer.cityName)&&LocateSer.cityName.contains(name)){
			isLocal=true;
		}
		else if(Math.abs(UiHelper.gps2m(LocateSer.latitude, LocateSer.longitude, cenLat[0], cenLat[1]))/1000.0<20.0){
			isLocal=true;
		}
		// Only sets the flag to true and never clears it.
		if(isLocal){
			TempContent.isLocalCity=true;
		}
	}


	/**
	 * 获取城市中心点
	 * @param context
	 */
	public String[] getLat(Context context){
		String[] center=new String[3];
		DBSer db=new DBSer(context, 1);
		ArrayList<HashMap<String, String>> dbList=db.getCityCenter();
		// The first row alone is used, so an empty result throws. The isBaiDu flag picks the
		// gLat/gLon columns over lat/lon.
		if(TempContent.isBaiDu){
			center[0]=dbList.get(0).get("gLat").toString();
			center[1]=dbList.get(0).get("gLon").toString();
			center[2]=dbList.get(0).get("name").toString();
		}
		else{
			center[0]=dbList.get(0).get("lat").toString();
			center[1]=dbList.get(0).get("lon").toString();
			center[2]=dbList.get(0).get("name").toString();
		}
		return center;


	}

	public void clearMapDialogData() {
		// Cleared before getMapDialogData is read again below.
		DataCfg.mapDialogData=null;
		// The map and all types select every entry. Any other type selects only the entries whose
		// table matches its table, leaving the rest as the getter returns them.
		if(EntityType.MAP.equals(TempContent.currentType)||EntityType.ALL.equals(TempContent.currentType)){
			ArrayUtil.setAllItem(DataCfg.getMapDialogData(), "select", true);

		}else{
			for(Map<String, Object>item:DataCfg.getMapDialogData()){
				if(TempContent.currentType.getTableName()!=null&&TempContent.currentType.getTableName().equals(item.get("table"))){
					item.put("select", true);
				}
			}
		}
	}




	public List<Comment> getDetComment(Context context, String table, int id) {
		DBSer dbPoi=new DBSer(context, 1);

		// Up to 20 comments where column table + "_id" equals id.
		List<Comment> comm=dbPoi.getComList(table+"_id", id,20);

		DBSer dbTmp=new DBSer(context, 2);

		String cont=dbTmp.getCommentDraft(id+"").get("content");
		String key=dbTmp.getCommentDraft(id+"").get("key");

		// A stored draft for this id is put first in the list and flagged with its key.
		if(key!=null){
			DraftBean draBean=getDraftBean(cont);
			Comment commDraft=new Comment();
			commDraft.setTitle(draBean.getTitle());
			commDraft.setContent(draBean.getContent());
			commDraft.setwDate(draBean.getDate());
			commDraft.setScore(draBean.getScore());
			commDraft.isDraft=key;
			comm.add(0, commDraft);
		}

		return comm;
	}

	public DraftBean getDraftBean(String draftStr) {

		DraftBean draft=new DraftBean();
		// Fields separated by "/;" are, in order, id, name, title, content, rate, date and trip.
		// For example, "7/;Park/;Nice/;Good view/;4.5,3" sets id 7, title Nice and rate "4.5,3"
		// with score 4.5, and leaves date and trip unset. split never gives null elements, so only
		// the length checks limit which fields are set.
		String[] para=draftStr.split("/;");
		if(para.length>0&&para[0]!=null){
			draft.setId(Integer.parseInt(para[0].trim()));
		}
		if(para.length>1&&para[1]!=null){
			draft.setName(para[1].trim());
		}
		if(para.length>2&&para[2]!=null){
			draft.setTitle(para[2].trim());
		}
		if(para.length>3&&para[3]!=null){
			draft.setContent(para[3].trim());
		}
		if(para.length>4&&para[4]!=null){
			draft.setRate(para[4].trim());

			String[] temp =para[4].split(",");

			// The score is the first comma part of the untrimmed rate field.
			float score = Float.parseFloat(temp[0]);
			draft.setScore(score);
		}
		if(para.length>5&&para[5]!=null){
			draft.setDate(para[5].trim());
		}
		if(para.length>6&&para[6]!=null){
			draft.setTrip(para[6].trim());
		}
		return draft;
	}

	public DraftBean getDraftData(Context context, String id) {
		DraftBean draft=null;
		DBSer db=new DBSer(context, 2);
		HashMap<String, String> map =db.getCommentDraft(id);
		String cont=map.get("content");
		// Returns null when no draft content exists for the id.
		if(cont!=null){
			String key=map.get("key");
			draft=getDraftBean(cont);
			draft.setType(key);
		}
		return draft;
	}

	public List<Spot> setDayStr(List<Spot> spots) {
		// size() is read on every pass because inserts lengthen the list as it is walked.
		for (int i = 0; i < spots.size(); i++) {
			if(i>0){
				int befDay=spots.get(i-1).getDay();
				int aftDay=spots.get(i).getDay();
				// An inserted marker copies the previous spot but takes the new day, id 0 and
				// order i. It pushes the original spot to i+1, where it has the same day as the
				// marker, so nothing is inserted twice. For example, days [1,1,2] become
				// [1,1,marker 2,2]. The passed list is changed in place and also returned.
				if(befDay!=aftDay){//只在切换日期时插入一天
					Spot newSpot=new Spot();
					newSpot.setId(0);
					newSpot.setAddress(spots.get(i-1).getAddress());
					newSpot.setDay(spots.get(i).getDay());
					newSpot.setgLat(spots.get(i-1).getgLat());
					newSpot.setgLon(spots.get(i-1).getgLon());
					newSpot.setIntro(spots.get(i-1).getIntro());
					newSpot.setLat(spots.get(i-1).getLat());
					newSpot.setLon(spots.get(i-1).getLon());
					newSpot.setName(spots.get(i-1).getName());
					newSpot.setOrder(i);
					newSpot.setStatus(spots.get(i-1).getStatus());
					newSpot.setTelephone(spots.get(i-1).getTelephone());
					newSpot.setTruePosition(spots.get(i-1).getTruePosition());

					spots.add(i, newSpot);
				}
			}
		}
		return spots;
	}


}
