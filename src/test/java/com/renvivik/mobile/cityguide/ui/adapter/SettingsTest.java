/*
 * Tests for the Settings download screen, whose rows are the city data (row 0,
 * ContentType.Comment), the map (row 1) and the photos (row 2). Tests save records through
 * DownloadLog2FileAction and open Settings with an optional title extra. They wait for
 * SettingsInit.fileInfos to hold a server URL before tapping a row's imageView1, then poll
 * SettingsInit.downloadInfos for the row text. Several cases serve a CityServer over a temporary
 * content folder to offer versions or broken files, and Host.reset restores shared static state in
 * setUp and midway.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.action.download.MapTitleDownload;
import com.renvivik.mobile.cityguide.ui.action.download.PhotoDownload;
import com.renvivik.mobile.cityguide.ui.action.impl.DownloadLog2FileAction;
import com.renvivik.mobile.cityguide.ui.activity.CityMain;
import com.renvivik.mobile.cityguide.ui.activity.MainFrame;
import com.renvivik.mobile.cityguide.ui.activity.Settings;
import com.renvivik.mobile.cityguide.ui.activity.Welcome;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.entity.ContentType;
import com.renvivik.mobile.cityguide.ui.service.DBSer;
import com.mobile.core.entity.FileInfo;
import com.mobile.core.http.IDownload;
import com.mobile.core.util.FileUtil;
import com.mobile.core.util.SharedUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.CityServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	private static Settings open(String title) {
		// The title extra selects the mode; null opens the plain screen.
		return Robolectric.buildActivity(Settings.class, new Intent().putExtra("title", title)).setup().get();
	}

	private static View row(Settings settings, int pid) {
		ListView list = (ListView) settings.findViewById(R.id.listView1);
		// Builds the row view fresh from the adapter, so its text shows the adapter's current
		// data.
		return list.getAdapter().getView(pid, null, list);
	}

	private static String text(Settings settings, int pid) {
		return ((TextView) row(settings, pid).findViewById(R.id.textView2)).getText().toString();
	}

	private static boolean waitFor(final int pid, final String text) throws Exception {
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the row's status text for a prefix and needs no view.
				return SettingsInit.downloadInfos.get(pid).txt.startsWith(text);
			}
		});
	}

	private static void checked(final int pid) throws Exception {
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A URL on the row's record means the version check for that row has answered.
				return SettingsInit.fileInfos.get(pid).getUrl() != null;
			}
		}));
	}

	private static FileInfo record(ContentType type, int version, int ratio, String length, String fileName, String updateTime) {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setVersion(version);
		fileInfo.setRatio(ratio);
		fileInfo.setLength(length);
		fileInfo.setFileName(fileName);
		fileInfo.setUpdateTime(updateTime);
		// Saving before returning lets a Settings screen opened afterwards restore the row from
		// this record.
		DownloadLog2FileAction.getInstance().saveData(type, fileInfo);
		return fileInfo;
	}

	// Rows restored from their records: done, unzipping, paused; interrupted without network.
	@Test
	public void rowsFromRecords() throws Exception {
		Host.installCity();
		// A map at ratio 100 with a file name shows as unzipping; photos at ratio 1 of length "2"
		// show 1 of 2 downloaded.
		record(ContentType.Map, 2, 100, "346", "map_2.map", null);
		record(ContentType.Photo, 2, 1, "2", null, null);
		Settings settings = open(null);
		assertEquals("更新于2026-12-01 10:00", text(settings, 0));
		assertEquals("解压中,请稍候", text(settings, 1));
		assertEquals("已下载1张, 共2张", text(settings, 2));
		Host.reset();
		Host.offline();
		// Offline, a map record at ratio 50 shows as interrupted and the no-network toast appears.
		record(ContentType.Map, 2, 50, "2048000", null, null);
		assertEquals("下载中断", text(open(null), 1));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}

	// The comment download installs the city database; opened for it, back does not leave and
	// the home screen follows the install.
	@Test
	public void commentDownloadOpensHome() throws Exception {
		final Settings settings = open(ContentType.Comment.getTitle());
		checked(0);
		assertEquals("有可用更新", text(settings, 0));
		// Opened for the comment download, back does not close the screen.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(settings.isFinishing());
		row(settings, 0).findViewById(R.id.imageView1).performClick();
		// Finishing is polled because it follows the download and the install.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		}));
		assertEquals(MainFrame.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("福州", TempContent.getCity().getName());
		// The city database path must end with the city's sqlite file name.
		assertTrue(new File(DBSer.getCityDbPath()).getPath().endsWith("fuzhou164.sqlite"));
		FileInfo saved = FileInfo.newInstance(DownloadLog2FileAction.getInstance().getData(ContentType.Comment));
		// The saved record carries version 3 and an update time once the install is done.
		assertEquals(3, saved.getVersion().intValue());
		assertNotNull(saved.getUpdateTime());
	}

	// An OSM city's map is renamed to the OSM path, the photos fetched one by one; no map mode row.
	@Test
	public void mapAndPhotoDownloads() throws Exception {
		Host.installCity();
		Settings settings = open(null);
		// Without Baidu the map mode row does not exist.
		assertNull(settings.findViewById(R.id.layoutMapProp));
		// Both version checks must answer before the rows are tapped.
		checked(1);
		checked(2);
		row(settings, 1).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(1, "更新于"));
		// The downloaded map is moved to the OSM path.
		assertTrue(new File(MapHelper.getOsmFullPath()).exists());
		row(settings, 2).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(2, "更新于"));
		for (String name : new String[] { "1.jpg", "2.jpg" }) {
			assertTrue(new File(TempContent.APP_FILE + "164/pics/" + name).exists());
		}
		// The saved photo ratio equals the number of fetched photos, 2.
		assertEquals(2, FileInfo.newInstance(DownloadLog2FileAction.getInstance().getData(ContentType.Photo)).getRatio().intValue());
	}

	// A Baidu build checks its map before any city data; the map unzips to BaiduMapSdk/Mapdata; offline mode is refused until it is there.
	@Test
	public void baiduMapAndMapMode() throws Exception {
		TempContent.isBaiDu = true;
		Settings settings = open(null);
		Spinner spinner = (Spinner) settings.findViewById(R.id.spinner1);
		// Calling the listener directly picks position 1 before the map exists; this yields a
		// toast and the spinner goes back to 0.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("离线地图没有下载完成"));
		assertEquals(0, spinner.getSelectedItemPosition());
		checked(1);
		row(settings, 1).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(1, "更新于"));
		// The Baidu archive unpacks under external storage at BaiduMapSdk/Mapdata.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "BaiduMapSdk/Mapdata/164.dat").exists());
		// With the map present, the same pick is accepted: the online preference turns false and
		// the label changes.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertFalse(SharedUtil.getPreferBool(settings, "map_online_set", true));
		assertEquals("离线地图", ((TextView) settings.findViewById(R.id.mapText)).getText().toString());
	}

	// A tap while downloading pauses and saves the ratio; the next tap resumes from the bytes on disk.
	@Test
	public void pauseAndResume() throws Exception {
		Host.installCity();
		Settings settings = open(null);
		checked(1);
		FileInfo map = SettingsInit.fileInfos.get(1);
		// Ratio 40 and status 5 make row 1 look mid-download, so the next tap is a pause that must
		// store 40.
		map.setRatio(40);
		SettingsInit.getInstance().setDownStatus(5, 1, map);
		row(settings, 1).findViewById(R.id.imageView1).performClick();
		Host.idle(100);
		assertEquals(40, FileInfo.newInstance(DownloadLog2FileAction.getInstance().getData(ContentType.Map)).getRatio().intValue());
		assertTrue(text(settings, 1).startsWith("已下载"));
		byte[] part = new byte[100];
		Arrays.fill(part, (byte) 'X');
		// 100 'X' bytes are written as the partial download; ISO-8859-1 maps each char to one
		// byte, so the file is exactly 100 bytes.
		FileUtil.string2File(new String(part, "ISO-8859-1"), TempContent.APP_FILE + "download/map_2.map");
		row(settings, 1).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(1, "更新于"));
		byte[] whole = Files.readAllBytes(new File("stubs/server/content/164/map_2.map").toPath());
		byte[] got = Files.readAllBytes(new File(MapHelper.getOsmFullPath()).toPath());
		// The result must keep the 100 bytes from disk and take the rest of the server file from
		// offset 100, which shows the resume continued from the partial file.
		assertArrayEquals(part, Arrays.copyOf(got, 100));
		assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), Arrays.copyOfRange(got, 100, got.length));
	}

	// A newer server version is offered; a version that failed to install is not.
	@Test
	public void updateCheck() throws Exception {
		Host.installCity();
		// A local map at version 1 is offered the server's newer map.
		record(ContentType.Map, 1, 100, "346", "map_1.map", "2026-12-01 10:00");
		open(null);
		assertTrue(waitFor(1, "有可用更新"));
		Host.reset();
		FileInfo failed = record(ContentType.Map, 1, 100, "346", "map_1.map", "2026-12-01 10:00");
		// errVersion 2 marks that version as failed to install; after a second of idle the row
		// still shows its update time instead of an offer.
		failed.setErrVersion(2);
		DownloadLog2FileAction.getInstance().saveData(ContentType.Map, failed);
		Settings settings = open(null);
		Host.idle(1000);
		assertEquals("更新于2026-12-01 10:00", text(settings, 1));
	}

	// Back shows the home screen in MainFrame and closes Settings.
	@Test
	public void backShowsHome() throws Exception {
		Host.installCity();
		Robolectric.buildActivity(MainFrame.class).setup();
		Host.next();
		Settings settings = open(null);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(CityMain.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	// A row without a server answer ends as failed, not with an exception in its thread.
	@Test
	public void downloadWithoutAnswerFails() throws Exception {
		// A one-element array lets the anonymous listener store the ratio it receives.
		final Integer[] failed = new Integer[1];
		MapTitleDownload download = new MapTitleDownload();
		// An empty FileInfo gives the download nothing to fetch; the failure must arrive through
		// onFailed.
		download.setFileInfo(new FileInfo());
		download.doDownload(new IDownload.IDownLoadEvent() {
			public void onSuccessed() {
			}

			public void onProcessed(Integer ratio) {
			}

			public void onStarted(Integer ratio) {
			}

			public void onPaused(Integer ratio) {
			}

			public void onFailed(Integer ratio) {
				failed[0] = ratio;
			}
		});
		assertTrue(Host.waitFor(() -> failed[0] != null));
	}

	// A photo check whose reply lacks a field offers no update.
	@Test
	public void photoCheckWithIncompleteReply() throws Exception {
		Host.installCity();
		// Port 0 binds a free port, read back below for the proxy setting.
		HttpServer bad = HttpServer.create(new InetSocketAddress(0), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("{\"version\":\"3\"}".getBytes());
			ex.close();
		});
		bad.start();
		// The proxy port is redirected so the check talks to this server, whose reply has only a
		// version.
		System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
		// Starts non-null, so a null afterwards proves the callback ran and returned no record.
		final FileInfo[] got = { new FileInfo() };
		new PhotoDownload().checkVersion((what, result) -> got[0] = result, 2);
		assertTrue(Host.waitFor(() -> got[0] == null));
		bad.stop(0);
	}

	// A Baidu map archive that does not unpack, or a photo that does not download, ends the row as
	// interrupted, not as installed.
	@Test
	public void failedInstallIsInterrupted() throws Exception {
		Host.installCity();
		TempContent.isBaiDu = true;
		File content = Files.createTempDirectory("content").toFile();
		// mkdirs creates a.jpg itself as a directory, so no image file stands under that name,
		// while b.jpg is a real image.
		new File(content, "164/pics_3/a.jpg").mkdirs();
		Files.copy(new File("stubs/server/content/164/pics_2/1.jpg").toPath(), new File(content, "164/pics_3/b.jpg").toPath());
		byte[] map = Files.readAllBytes(new File("stubs/server/content/164/baidu_2.zip").toPath());
		// Only the first half of the Baidu archive is written, so it cannot unpack.
		Files.write(new File(content, "164/baidu_3.zip").toPath(), Arrays.copyOf(map, map.length / 2));
		CityServer server = new CityServer(content, 0);
		server.start();
		Host.serve(server);
		Settings settings = open(null);
		checked(1);
		checked(2);
		row(settings, 1).findViewById(R.id.imageView1).performClick();
		row(settings, 2).findViewById(R.id.imageView1).performClick();
		// Both rows must end as interrupted; the photo row is read after a fixed idle.
		assertTrue(waitFor(1, "下载中断"));
		Host.idle(500);
		assertTrue(SettingsInit.downloadInfos.get(2).txt.startsWith("下载中断"));
		// No update time is saved, so the map is not recorded as installed.
		assertNull(FileInfo.newInstance(DownloadLog2FileAction.getInstance().getData(ContentType.Map)).getUpdateTime());
		assertEquals(settings.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		server.stop();
	}

	private static void zip(File file, String sql) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// The archive holds a single update.sql entry encoded in UTF-8.
		out.putNextEntry(new ZipEntry("update.sql"));
		out.write(sql.getBytes("UTF-8"));
		out.close();
	}

	/** Restarts the app on the server's content, checks that it opens the home screen, then opens Settings. */
	private static Settings restart(CityServer server, String text) throws Exception {
		Host.reset();
		Host.serve(server);
		// Reset then serve makes the restart read from this server, and following Welcome to
		// CityMain checks that the city still opens.
		assertTrue(Host.follow(Robolectric.buildActivity(Welcome.class).setup().get()) instanceof CityMain);
		Settings settings = open(null);
		assertTrue(waitFor(0, text));
		return settings;
	}

	// An SQL update tapped on the city-data row runs on the city database; a failing one is
	// kept as _err, rolled back and not offered again; after either a restart opens the home screen.
	@Test
	public void sqlUpdate() throws Exception {
		Host.installCity();
		File content = Files.createTempDirectory("content").toFile(), sql = new File(TempContent.APP_FILE + "update.sql");
		new File(content, "164").mkdir();
		// Version 4 renames the city and location 1 in two statements.
		zip(new File(content, "164/city_4.zip"), "update city set name='榕城';\nupdate location set name='马尾区' where id=1;\n");
		CityServer server = new CityServer(content, 0);
		server.start();
		row(restart(server, "有可用更新"), 0).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(0, "更新于"));
		// The applied update.sql is removed after a successful run.
		assertFalse(sql.exists());
		// Version 5 updates a missing table; before it is tapped, the rename from version 4 is
		// confirmed in the city database.
		zip(new File(content, "164/city_5.zip"), "update nosuch set x=1;\n");
		assertEquals("榕城", new DBSer(RuntimeEnvironment.getApplication(), 1).getCityCenter().get(0).get("name"));
		row(restart(server, "有可用更新"), 0).findViewById(R.id.imageView1).performClick();
		assertTrue(waitFor(0, "更新于"));
		// The failing script is kept with an _err suffix, and the record keeps version 4 with
		// errVersion 5.
		assertTrue(new File(sql + "_err").exists());
		FileInfo saved = FileInfo.newInstance(DownloadLog2FileAction.getInstance().getData(ContentType.Comment));
		assertEquals(4, saved.getVersion().intValue());
		assertEquals(5, saved.getErrVersion().intValue());
		// After restarting, row 0 must still show its update time after a second of idle, so
		// version 5 is not offered again.
		Settings settings = restart(server, "更新于");
		Host.idle(1000);
		assertTrue(text(settings, 0).startsWith("更新于"));
		server.stop();
	}
}
