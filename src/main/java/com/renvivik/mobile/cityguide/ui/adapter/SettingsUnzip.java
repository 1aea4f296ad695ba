/*
 * Installs the downloaded file for one content slot and records the result. start picks a path by
 * the slot's download type and the map provider: a non-Baidu map file is moved to the OSM path, a
 * Baidu map archive is unpacked into the Baidu SDK folder, and a comment archive is unpacked into
 * the app folder. The comment file then either becomes the database or is run as SQL. Each path
 * that completes ends in sucessUnzip, which stamps the update time, saves the FileInfo through
 * DownloadLog2FileAction and reports to the callback.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.os.Environment;

import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.download.CommentDownload;
import com.renvivik.mobile.cityguide.ui.action.download.MapTitleDownload;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.entity.IZip4Thread;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.util.DateUtil;
import com.mobile.core.util.FileUtil;

import java.io.File;

public class SettingsUnzip {
	
    /**
     * Receives isUnzip, which is false once sucessUnzip has run and still true after a failed
     * Baidu map unpack.
     */
    public static interface ICallBack{
    	void getCallBack(boolean isUnzip);
    }
    private static IOfflineDaoHolder dataAction = Plugin.getOfflineDaoHolder();
    
    ICallBack callback;
    private boolean isUnzip = false;
    private FileInfo fileInfo = null;

    private DownloadLog2FileAction fileUtil = null;
    private ContentType contentType = null;

    /**
     * pid selects the ContentType, which decides the path start takes; the FileInfo passed in is
     * changed in place.
     */
    SettingsUnzip(FileInfo fileInfo, int pid) {
        this.fileInfo = fileInfo;
        fileUtil = DownloadLog2FileAction.getInstance();
        contentType = ContentType.get(pid);
    }

    
    IZip4Thread zipUtil =   Plugin.getZip4Thread();

    private void sucessUnzip(ICallBack callback) {
        fileInfo.setUpdateTime(DateUtil.getNow());
        fileUtil.saveData(contentType, fileInfo);
        isUnzip = false;
        callback.getCallBack(isUnzip);
    }

    private void unzipForeignMap(ICallBack callback) {
        FileUtil.renameTo(fileInfo.getDir() + fileInfo.getFileName(),
                MapHelper.getOsmFullPath());
        sucessUnzip(callback);
    }

    private void unzipBaiduMap(ICallBack callback) {
        zipUtil.unZip(new IDataEvent<String>() {
            @Override
            public void onProcessFinish(int what, String result) {
                // Only what==0 completes. On any other result the map is not installed: the
                // record keeps no update time and the callback gets isUnzip still true.
                if(what==0){
                sucessUnzip(callback);
                }else{
                    fileInfo.setUpdateTime(null);
                    callback.getCallBack(isUnzip);
                }
            }
        }, fileInfo.getDir() + fileInfo.getFileName(),
                Environment.getExternalStorageDirectory() + "/BaiduMapSdk/", "Mapdata");
    }

    /**
     * On failure the SQL file gets an _err suffix, and the version rolls back with errVersion
     * recorded, so checkUpdate won't offer that version again. sucessUnzip runs in both cases,
     * with the record naming the city database again.
     */
    public void unzipComment4Sql(final String oneFileName, final ICallBack callback) {
        // The whole script is read into one string before updateData runs it.
        String sql = FileUtil.file2String(new File(oneFileName));
        dataAction.updateData(new IDataEvent<Boolean>() {
            @Override
            public void onProcessFinish(int what, Boolean result) {
                if (result) {
                    FileUtil.delete(oneFileName);
                }
                if (!result) {
                    FileUtil.renameTo(oneFileName, oneFileName + "_err");
                    fileInfo.setErrVersion(fileInfo.getVersion());
                    fileInfo.setVersion(fileInfo.getOldVersion());
                }
                fileInfo.setFileName(TempContent.DB_NAME);
                sucessUnzip(callback);
            }
        }, sql);
    }

    private void unzipComment(final ICallBack callback) {
        zipUtil.unZip(new IDataEvent<String>() {
            public void onProcessFinish(int what, String result) {
                // A .sqlite result becomes the city database; any other file is an SQL script.
                if (result.indexOf(".sqlite") >= 0) {
                    fileInfo.setFileName(result.substring(result.lastIndexOf("/") + 1));
                    sucessUnzip(callback);
                } else {
                    unzipComment4Sql(result, callback);
                }
            }
        }, fileInfo.getDir() + fileInfo.getFileName(), TempContent.APP_FILE, "");
    }

    /**
     * Returns isUnzip as it stands when dispatch returns. A path that finishes before then has
     * already set it to false; otherwise true is returned. The ratio is set to 100 whichever path
     * ran, and also when no type matched.
     */
    public boolean start(ICallBack callback) {
        isUnzip = true;
        if (!MapHelper.isBaiDu()
                && (contentType.getDownload() instanceof MapTitleDownload)) {
            unzipForeignMap(callback);
        } else if (MapHelper.isBaiDu()
                && (contentType.getDownload() instanceof MapTitleDownload)) {
            unzipBaiduMap(callback);
        } else if (contentType.getDownload() instanceof CommentDownload) {
            unzipComment(callback);
        }
        fileInfo.setRatio(100);
        return isUnzip;
    }
}
