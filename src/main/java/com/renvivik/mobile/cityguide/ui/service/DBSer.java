package com.renvivik.mobile.cityguide.ui.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.vo.Comment;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.IData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Queries on the city database (type 1) and on the app's temp database (type 2), which holds
 * the download records of older versions, in-flight photo downloads, search history and comment
 * drafts.
 */
public class DBSer {

	private static final int PHOTO_ID = 2;
	private final Context context;
	private final int type;

	public DBSer(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * The path of the city database, named by the installed comment download's record; null
	 * before one is installed.
	 */
	public static String getCityDbPath() {
		IData data = DownloadLog2FileAction.getInstance().getData(ContentType.Comment);
		String fileName = data == null ? null : FileInfo.newInstance(data).getFileName();
		if (fileName != null && fileName.endsWith(".sqlite") && new File(TempContent.APP_FILE + fileName).exists()) {
			TempContent.DB_NAME = fileName;
		}
		return TempContent.DB_NAME == null ? null : TempContent.APP_FILE + TempContent.DB_NAME;
	}

	private SQLiteDatabase open() {
		if (type == 1) {
			return SQLiteDatabase.openDatabase(getCityDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return new SQLiteOpenHelper(context, "temp.db", null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table DownTemp(id integer primary key autoincrement, url text, type text)");
				db.execSQL("create table DownLog(id integer primary key, content text)");
				db.execSQL("create table SearchHistory(id integer, key text, content text)");
				db.execSQL("create table CommentDraft(id text primary key, key text, content text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Runs a query; each row is a map from column name to value. */
	public ArrayList<HashMap<String, String>> query(String sql, String... args) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = open();
		try {
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(row);
			}
			cursor.close();
		} finally {
			db.close();
		}
		return rows;
	}

	private void exec(String sql, Object... args) {
		SQLiteDatabase db = open();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/** Runs an SQL script, one statement per line end ";", all or nothing. */
	public boolean execScript(String sql) {
		if (sql == null) {
			return false;
		}
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			for (String statement : sql.split(";\\s*(\\n|$)")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public void setDownUrl(String table, String url, String type) {
		exec("insert into " + table + "(url, type) values(?, ?)", url, type);
	}

	/** The download record of an older version: 0 html, 1 json, 2 photos. */
	public String getDownStr(int id) {
		List<HashMap<String, String>> rows = query("select content from DownLog where id=?", String.valueOf(id));
		return rows.isEmpty() ? null : rows.get(0).get("content");
	}

	public void updatePhotoStr(String content) {
		exec("insert or replace into DownLog(id, content) values(?, ?)", PHOTO_ID, content);
	}

	public void delPhotoStr() {
		exec("delete from DownLog where id=?", PHOTO_ID);
	}

	public ArrayList<HashMap<String, String>> getSearchHistory() {
		return query("select id, key, content from SearchHistory");
	}

	/** The draft of a place: its "key" (the draft's type) and "content"; empty when none. */
	public HashMap<String, String> getCommentDraft(String id) {
		List<HashMap<String, String>> rows = query("select key, content from CommentDraft where id=?", id);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	public ArrayList<HashMap<String, String>> getLocation() {
		return query("select id, name from location");
	}

	public ArrayList<HashMap<String, String>> getCityCenter() {
		return query("select name, lat, lon, gLat, gLon from city");
	}

	/** Comments of a place, newest first; column is "<table>_id". */
	public List<Comment> getComList(String column, int id, int limit) {
		List<Comment> comments = new ArrayList<Comment>();
		for (HashMap<String, String> row : query("select title, content, wDate, score from comment where " + column
				+ "=? order by wDate desc limit ?", String.valueOf(id), String.valueOf(limit))) {
			Comment comment = new Comment();
			comment.setTitle(row.get("title"));
			comment.setContent(row.get("content"));
			comment.setwDate(row.get("wDate"));
			comment.setScore(row.get("score") == null ? 0 : Float.parseFloat(row.get("score")));
			comments.add(comment);
		}
		return comments;
	}
}
