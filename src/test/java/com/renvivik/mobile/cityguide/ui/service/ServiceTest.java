/*
 * Robolectric tests that drive the ComSer instance and the HTTP interface returned by
 * Plugin.getHttp4CityGuide against the application context. Each test checks the visible results:
 * deleted files, rows and preferences written, parsed beans, and static flags in TempContent.
 * Database tests write rows straight into temp.db through the temp helper and read them back
 * through DBSer. Asynchronous calls report through the event adapter into a two-slot array of what
 * code and result, and Host.waitFor polls that array until the result arrives. The reflective HTTP
 * test points the http.proxyPort property at a local capturing server and puts Host.server's port
 * back afterwards.
 */
package com.renvivik.mobile.cityguide.ui.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.http.IHttp4CityGuide;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.impl.PoiHistoryAction;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.vo.Comment;
import com.renvivik.mobile.cityguide.vo.DraftBean;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.renvivik.mobile.cityguide.vo.Spot;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.entity.JsonUtil;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.http.anno.Command4Http;
import com.mobile.core.http.anno.HttpMethod;
import com.mobile.core.http.anno.ProtcolParam;
import com.mobile.core.util.SharedUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Fetched again in setUp before every test; tests also read and write its public fields
	 * dTempList and listDownUrl directly.
	 */
	private ComSer ser;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		ser = ComSer.getInstance();
		ctx = RuntimeEnvironment.getApplication();
	}

	// APKs of a changed-Url city and of a gone city deleted, the unchanged one kept.
	@Test
	public void checkUrlIsChangedDeletesStaleApks() throws Exception {
		File[] apks = new File[3];
		for (int i = 0; i < 3; i++) {
			apks[i] = new File(TempContent.APK_PATH + "CityGuide_" + (i + 1) + ".apk");
			// mkdirs is needed because APK_PATH may not exist yet; createNewFile returns false if
			// a file is left over from an earlier run, which fails the assertTrue.
			apks[i].getParentFile().mkdirs();
			assertTrue(apks[i].createNewFile());
		}
		// Old list: cities 1, 2 and 3 with urls u1, u2 and u3. New list: city 1 unchanged, city 2
		// with url u2new, city 3 absent. Only CityGuide_1.apk may survive.
		ser.checkUrlIsChanged(Arrays.asList(city(1, "u1"), city(2, "u2"), city(3, "u3")),
				Arrays.asList(city(1, "u1"), city(2, "u2new")));
		assertTrue(apks[0].exists());
		assertFalse(apks[1].exists());
		assertFalse(apks[2].exists());
	}

	// In-flight photo downloads are written into DownTemp and the list is cleared.
	@Test
	public void downTempToDbStoresInFlightPhotos() {
		// The value has the form "type;url", keyed by 4; the assertions below expect the part
		// before ';' in the type column and the rest in the url column.
		ser.dTempList.put(4, "pics;http://h/files/164/pics/1.jpg");
		ser.downTempToDB(ctx);
		List<HashMap<String, String>> rows = new DBSer(ctx, 2).query("select url, type from DownTemp");
		assertEquals(1, rows.size());
		assertEquals("http://h/files/164/pics/1.jpg", rows.get(0).get("url"));
		assertEquals("pics", rows.get(0).get("type"));
		assertTrue(ser.dTempList.isEmpty());
	}

	// First start after an update: html/json records into the preferences, half-done photos dropped.
	@Test
	public void updateVerMovesOldRecords() {
		temp("insert into DownLog(id, content) values(?, ?)", 0, "html-record");
		temp("insert into DownLog(id, content) values(?, ?)", 1, "json-record");
		// Ids 0 and 1 hold plain strings; id 2 holds photo progress with oldVersion 0, so there is
		// no earlier version to return to.
		temp("insert into DownLog(id, content) values(?, ?)", 2, "{\"version\":2,\"oldVersion\":0,\"ratio\":50}");
		ser.updateVer(ctx);
		assertEquals("html-record", SharedUtil.getPreferStr(ctx, "0comment"));
		assertEquals("json-record", SharedUtil.getPreferStr(ctx, "1map"));
		assertNull(new DBSer(ctx, 2).getDownStr(2));
	}

	// A half-done photo update with an old version is rolled back to it; later starts change nothing.
	@Test
	public void updateVerRollsBackPhotosOnceOnly() {
		// Version 3 at ratio 40 with oldVersion 2 is expected back as a finished version 2: ratio
		// 100 and length "100".
		temp("insert into DownLog(id, content) values(?, ?)", 2, "{\"version\":3,\"oldVersion\":2,\"ratio\":40}");
		ser.updateVer(ctx);
		FileInfo info = new FileInfo();
		JsonUtil.toBean(new DBSer(ctx, 2).getDownStr(2), info);
		assertEquals(2, (int) info.getVersion());
		assertEquals(100, (int) info.getRatio());
		assertEquals("100", info.getLength());
		// This is the same shape the previous test saw dropped on a first start, so its survival
		// on this second call shows the second call leaves DownLog alone.
		String half = "{\"version\":3,\"oldVersion\":0,\"ratio\":40}";
		temp("update DownLog set content=? where id=2", half);
		ser.updateVer(ctx);
		assertEquals(half, new DBSer(ctx, 2).getDownStr(2));
	}

	// Search history rows become SourceIndexes; a stored draft is split into its fields.
	@Test
	public void searchSourceAndDraft() {
		// The key column maps to the SourceIndex table name and the content column to its name.
		temp("insert into SearchHistory(id, key, content) values(?, ?, ?)", 5, "sight", "鼓山");
		SourceIndex s = ser.getSearchSource(ctx).get(0);
		assertEquals(Arrays.asList(5, "sight", "鼓山"), Arrays.asList(s.getId(), s.getTableName(), s.getName()));
		// Fields are separated by "/;" in the order id, name, title, content, rate, date, trip;
		// the key column becomes the draft's type.
		temp("insert into CommentDraft(id, key, content) values(?, ?, ?)", "7", "SIGHT",
				"7/;鼓山/;好地方/;风景好/;4.5,3,2/;2013-07-01/;家庭");
		DraftBean d = ser.getDraftData(ctx, "7");
		// The score 4.5 is the first comma-separated value of the rate "4.5,3,2".
		assertEquals(Arrays.asList(7, "鼓山", "好地方", "风景好", "4.5,3,2", 4.5f, "2013-07-01", "家庭", "SIGHT"),
				Arrays.asList(d.getId(), d.getName(), d.getTitle(), d.getContent(), d.getRate(), d.getScore(),
						d.getDate(), d.getTrip(), d.getType()));
		assertNull(ser.getDraftData(ctx, "8"));
	}

	// A short draft keeps the defaults of its missing trailing fields.
	@Test
	public void draftBeanKeepsDefaults() {
		// Only id and name are present, so the later fields keep their unset values and the score
		// stays 0.
		DraftBean d = ser.getDraftBean("3/;名");
		assertEquals("名", d.getName());
		assertNull(d.getTitle());
		assertNull(d.getDate());
		assertEquals(0f, d.getScore(), 0);
	}

	// Districts after the whole city, and the centre columns by map provider.
	@Test
	public void locationMapAndCentre() throws Exception {
		Host.installCity();
		Map<String, String> map = ser.getLocationMap(ctx);
		// Key order is asserted as well, so the whole-city entry "0" must come before the
		// districts 1 to 3.
		assertEquals(Arrays.asList("全福州", "鼓楼区", "台江区", "仓山区"), new ArrayList<String>(map.keySet()));
		assertEquals(Arrays.asList("0", "1", "2", "3"), new ArrayList<String>(map.values()));
		assertArrayEquals(new String[] { "26.074", "119.296", "福州" }, ser.getLat(ctx));
		TempContent.isBaiDu = true;
		// The array is latitude, longitude, city name; setting isBaiDu switches it to the second
		// coordinate pair.
		assertArrayEquals(new String[] { "26.08", "119.308", "福州" }, ser.getLat(ctx));
	}

	// Local by located name or under 20 km; far away with another name stays not local.
	@Test
	public void isLocalCityByNameOrDistance() throws Exception {
		Host.installCity();
		// Beijing coordinates under a Beijing name, far from both Fuzhou centres, must give not
		// local.
		LocateSer.cityName = "北京市";
		LocateSer.latitude = 39.9;
		LocateSer.longitude = 116.4;
		ser.isLocalCity(ctx);
		assertFalse(TempContent.isLocalCity);
		// The coordinates are still Beijing's here, so a matching city name alone makes the city
		// local.
		LocateSer.cityName = "福州市";
		ser.isLocalCity(ctx);
		assertTrue(TempContent.isLocalCity);
		// Cleared first; otherwise the true left by the previous step would let the next assertion
		// pass without the distance check.
		TempContent.isLocalCity = false;
		LocateSer.cityName = null;
		// 26.1, 119.4 lies about 10 to 11 km from either centre pair asserted in
		// locationMapAndCentre, inside the 20 km limit.
		LocateSer.latitude = 26.1;
		LocateSer.longitude = 119.4;
		ser.isLocalCity(ctx);
		assertTrue(TempContent.isLocalCity);
	}

	// The place's comments, newest first, with its draft first.
	@Test
	public void detCommentsWithDraftFirst() throws Exception {
		Host.installCity();
		List<Comment> plain = ser.getDetComment(ctx, "sight", 1);
		assertEquals(7, plain.size());
		assertEquals("值得", plain.get(0).getTitle());
		// A six-field draft without a trip, keyed by the place id "1" and type SIGHT.
		temp("insert into CommentDraft(id, key, content) values(?, ?, ?)", "1", "SIGHT", "1/;鼓山/;草稿/;未完/;4/;2014-01-01");
		List<Comment> all = ser.getDetComment(ctx, "sight", 1);
		assertEquals(8, all.size());
		assertEquals("草稿", all.get(0).getTitle());
		// isDraft holds the draft's type string, not a boolean.
		assertEquals("SIGHT", all.get(0).isDraft);
		// The score 4 comes from the single-value rate field "4".
		assertEquals(4f, all.get(0).getScore(), 0);
	}

	// The current type's table alone, everything for ALL, null when none; saved POIs flagged saved.
	@Test
	public void mapDialogSelection() {
		assertNull(ser.getSelectTable());
		TempContent.currentType = EntityType.SIGHT;
		// Called after each change of currentType, so the selection is rebuilt for the new type
		// before it is read.
		ser.clearMapDialogData();
		assertEquals(Arrays.asList("sight"), ser.getSelectTable());
		assertEquals("个景点", ser.getSelectStr());
		assertFalse(ser.isFav());
		assertFalse(ser.isMix());
		TempContent.currentType = EntityType.ALL;
		ser.clearMapDialogData();
		// For ALL, the tables are expected in this exact order.
		assertEquals(Arrays.asList("line", "sight", "merchant", "hotel"), ser.getSelectTable());
		assertTrue(ser.isFav());
		assertTrue(ser.isMix());
		SourceIndex poi = new SourceIndex();
		poi.setId(3);
		poi.setTableName("sight");
		// The callback's result is written into a throwaway array; only the stored favourite
		// matters here.
		PoiHistoryAction.getInstance().favSourceIndex(event(new Object[2]), poi);
		List<SourceIndex> fav = ser.getFavSource(true, null);
		assertEquals(1, fav.size());
		assertEquals(3, (int) fav.get(0).getId());
		assertTrue(fav.get(0).isSaved());
	}

	// A copy of the previous spot is inserted where the day changes.
	@Test
	public void setDayStrInsertsDayBreak() {
		List<Spot> spots = new ArrayList<Spot>();
		// This builds ids 1, 2 and 3 named s0, s1 and s2, on days 1, 1 and 2.
		for (int day : new int[] { 1, 1, 2 }) {
			Spot s = new Spot();
			s.setId(spots.size() + 1);
			s.setName("s" + spots.size());
			s.setDay(day);
			spots.add(s);
		}
		ser.setDayStr(spots);
		assertEquals(4, spots.size());
		Spot copy = spots.get(2);
		// The inserted copy has id 0 and the previous spot's name s1, but the new day 2, and its
		// order is 2.
		assertEquals(Arrays.asList(0, "s1", 2, 2), Arrays.asList(copy.getId(), copy.getName(), copy.getDay(), copy.getOrder()));
		assertEquals(3, spots.get(3).getId());
	}

	// A confirmation dialog whose positive button ends the process.
	@Test
	public void exitAppConfirmsThenKills() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ser.exitApp(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Before the click the process must still be alive, so showing the dialog alone must not
		// kill it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// Each declared call: its URL, named parameters and method; the reply reaches its event.
	@Test
	public void everyHttpCallReachesItsUrl() throws Exception {
		final LinkedBlockingQueue<String[]> seen = new LinkedBlockingQueue<String[]>();
		// Port 0 lets the system choose a free port; each request is recorded as its method,
		// request URI and body.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			seen.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().toString(),
					new String(ex.getRequestBody().readAllBytes(), "UTF-8") });
			// The declared length 2 matches the two bytes of "ok" written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		proxy.start();
		// Requests now reach this server as a proxy, so each request line carries the absolute URL
		// and can be compared with the full expected url.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			String domain = ctx.getString(R.string.domain);
			// Every method must carry Command4Http; every parameter that is not an event must have
			// ProtcolParam as its first annotation, or the cast or the later cmd access throws.
			for (Method m : IHttp4CityGuide.class.getMethods()) {
				Command4Http cmd = m.getAnnotation(Command4Http.class);
				Object[] args = new Object[m.getParameterTypes().length], got = new Object[2];
				Map<String, String> params = new HashMap<String, String>();
				for (int i = 0; i < args.length; i++) {
					if (IDataEvent.class.isAssignableFrom(m.getParameterTypes()[i])) {
						args[i] = event(got);
					} else {
						String name = ((ProtcolParam) m.getParameterAnnotations()[i][0]).value();
						// A value such as "key 值&1" holds a space, a non-ASCII character and '&',
						// so it only compares equal if encoding and decoding are both right.
						params.put(name, (String) (args[i] = name + " 值&" + i));
					}
				}
				m.invoke(Plugin.getHttp4CityGuide(), args);
				// Each assertion message is the method name, so a failure names the call that
				// failed.
				assertTrue(m.getName(), Host.waitFor(() -> got[1] != null));
				assertEquals(m.getName(), Arrays.asList(0, "ok"), Arrays.asList(got));
				// After 5 seconds without a request poll returns null, and the next use of r then
				// throws.
				String[] r = seen.poll(5, TimeUnit.SECONDS);
				boolean post = cmd.method() == HttpMethod.POST;
				// Example: with isProcessUrl set and url "a/", the expected path is domain +
				// "a/164"; with isProcessUrl unset, url is used as it stands.
				String url = !cmd.isProcessUrl() ? cmd.url() : domain + cmd.url() + (cmd.url().endsWith("/") ? "164" : "");
				// The limit 2 splits only at the first '?', so a '?' inside the query stays in
				// uri[1].
				String[] uri = r[1].split("\\?", 2);
				assertEquals(m.getName(), post ? "POST" : "GET", r[0]);
				assertEquals(m.getName(), url, uri[0]);
				// POST parameters come from the body, GET parameters from the query; a GET without
				// '?' must have no parameters.
				assertEquals(m.getName(), params, form(post ? r[2] : uri.length > 1 ? uri[1] : ""));
				assertTrue(m.getName(), !post || uri.length == 1);
			}
		} finally {
			// Restored in finally, so later tests send to Host.server again even after a failed
			// assertion.
			System.setProperty("http.proxyPort", String.valueOf(Host.server.getPort()));
			proxy.stop(0);
		}
	}

	// An unknown path (404) gives a non-zero what and "".
	@Test
	public void httpErrorReachesEvent() throws Exception {
		final Object[] got = new Object[2];
		// The result "" is not null, so waiting on got[1] also ends for a failed call.
		Plugin.getHttp4CityGuide().checkVersion(event(got), "1");
		assertTrue(Host.waitFor(() -> got[1] != null));
		assertNotEquals(0, got[0]);
		assertEquals("", got[1]);
	}

	// Rule: the server's photo list fills the URLs for city 164; getListId finds positions.
	@Test
	public void photoListAndListId() throws Exception {
		// Before any list is loaded, "end" is not found.
		assertEquals(-1, ser.getListId("end"));
		final Object[] got = new Object[2];
		Plugin.getHttp4CityGuide().checkPhoto(event(got), "0");
		assertTrue(Host.waitFor(() -> got[1] != null));
		ser.getDownPhotoList((String) got[1]);
		ser.getDownPhotoList((String) got[1]);
		// After two calls the list holds 1.jpg at index 0 and 2.jpg at index 1.
		assertEquals(2, ser.listDownUrl.size());
		assertEquals("http://m.cityguide.example/files/164/pics/1.jpg", ser.listDownUrl.get(0).get("url"));
		assertEquals("pics", ser.listDownUrl.get(0).get("type"));
		// With this list, null gives 0 and "end" gives the last index, 1.
		assertEquals(0, ser.getListId(null));
		assertEquals(1, ser.getListId("end"));
		assertEquals(1, ser.getListId("2.jpg"));
		assertEquals(-1, ser.getListId("3.jpg"));
	}

	/**
	 * The "Id" and "Url" keys are the shape checkUrlIsChanged is given in the first test.
	 */
	private static Map<String, Object> city(int id, String url) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Id", id);
		map.put("Url", url);
		return map;
	}

	private void temp(String sql, Object... args) {
		// OPEN_READWRITE alone does not create a missing file, so temp.db must exist before the
		// open below; this DBSer query is the only step here that could create it.
		new DBSer(ctx, 2).getSearchHistory();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("temp.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	private static <T> IDataEvent<T> event(final Object[] got) {
		return new IDataEvent<T>() {
			// Tests wait for got[1] to become non-null, so a callback with a null result never
			// ends the wait.
			public void onProcessFinish(int what, T result) {
				got[0] = what;
				got[1] = result;
			}
		};
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Empty pieces are skipped, so "" gives an empty map, as for a GET without a query.
		for (String pair : text.split("&")) {
			if (pair.length() > 0) {
				// The limit 2 keeps any later '=' in the value; a piece with no '=' has no kv[1]
				// and throws.
				String[] kv = pair.split("=", 2);
				// URLDecoder turns '+' or "%20" into a space and "%26" into '&', so the sent value
				// comes back unchanged.
				map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return map;
	}
}
