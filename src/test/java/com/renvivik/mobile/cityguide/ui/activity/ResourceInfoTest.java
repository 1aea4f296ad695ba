/*
 * Tests for the place detail screen. open() fills TempContent.sourceIndex and TempContent.resource
 * before ResourceInfoAct is built, then waits until the comment view has a click listener, which
 * marks the rating summary as loaded. Each test then taps buttons or rows and reads the next
 * started intent, the favourites in PoiHistoryAction, TempContent.comments, or view text and
 * visibility. setUp resets Host and installs the city, so every test starts from the same city
 * database.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.Host;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.action.impl.PoiHistoryAction;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.ui.service.DBSer;
import com.renvivik.mobile.cityguide.vo.Resource;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.util.FileUtil;
import com.mobile.core.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResourceInfoTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Host.installCity();
	}

	/** Opens the detail screen of <table> 1 and waits for its rating summary. */
	ResourceInfoAct open(String table, int commentCount, double lat, String website) throws Exception {
		SourceIndex index = new SourceIndex();
		index.setId(1);
		index.setTableName(table);
		index.setName("鼓山");
		index.setLat(lat);
		index.setLon(119.3);
		index.setCommentCount(commentCount);
		index.setScore(4);
		Resource res = new Resource();
		res.setName("鼓山");
		res.seteName("Gushan");
		res.setAddress("");
		res.setTelephone("059188888888");
		res.setWebsite(website);
		// These static fields must be set before the activity is built, since the screen is filled
		// from them.
		TempContent.sourceIndex = index;
		TempContent.resource = res;
		final ResourceInfoAct act = Robolectric.buildActivity(ResourceInfoAct.class).setup().get();
		// Waits for the comment view's listener rather than returning straight after setup, so
		// callers see the loaded comments.
		assertTrue(Host.waitFor(() -> act.findViewById(R.id.comment).hasOnClickListeners()));
		return act;
	}

	Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String text(ResourceInfoAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	// Title, name, address fallback, dial, website, booking dialog, back key.
	@Test
	public void headerContactsAndBack() throws Exception {
		// An empty address falls back to the city name, a dash, and the name with the English name
		// in brackets.
		ResourceInfoAct act = open("sight", 7, 26.1, "http://gushan.example");
		assertTrue(Host.texts(act).startsWith("景点详情\n"));
		assertEquals("鼓山(Gushan)", text(act, R.id.textName2));
		assertEquals("福州-鼓山(Gushan)", text(act, R.id.addressTX));
		act.findViewById(R.id.phoneBtn).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:059188888888", dial.getDataString());
		act.findViewById(R.id.websiteTx).performClick();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://gushan.example", web.getDataString());
		act.findViewById(R.id.det_booking_iv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:" + DataCfg.getDetBookingPhone()[0], started().getDataString());
		// Back clears isListNeedFresh and finishes the screen.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(TempContent.isListNeedFresh);
		assertTrue(act.isFinishing());
	}

	// Map icon by provider and offline map; no location → no listener; "http://" site hidden.
	@Test
	public void mapIconAndHiddenWebsite() throws Exception {
		ResourceInfoAct act = open("sight", 7, 26.1, "http://");
		assertEquals(View.GONE, act.findViewById(R.id.websiteLayout).getVisibility());
		act.findViewById(R.id.mapIV).performClick();
		assertNull(started());
		// Any file at the OSM path makes the icon open the OSM map; once isBaiDu is set, the Baidu
		// map is started instead.
		FileUtil.string2File("map", MapHelper.getOsmFullPath());
		act.findViewById(R.id.mapIV).performClick();
		assertEquals(com.renvivik.mobile.cityguide.ui.activity.map.osm.PoiPointMapActivy.class.getName(),
				started().getComponent().getClassName());
		TempContent.isBaiDu = true;
		act.findViewById(R.id.mapIV).performClick();
		assertEquals(com.renvivik.mobile.cityguide.ui.activity.map.baidu.PoiPointMapActivy.class.getName(),
				started().getComponent().getClassName());
		// Latitude 0 counts as no location, so the map icon gets no listener at all.
		assertFalse(open("sight", 7, 0, null).findViewById(R.id.mapIV).hasOnClickListeners());
	}

	// A tap saves durably (a new screen shows it saved), a second tap unsaves; opening marks viewed.
	@Test
	public void favouriteIsDurable() throws Exception {
		ResourceInfoAct act = open("sight", 7, 26.1, null);
		// Opening the screen alone marks the place viewed with a positive view time.
		assertTrue(act.sourceIndex.isViewed());
		assertTrue(act.sourceIndex.getViewTime() > 0);
		assertFalse(act.sourceIndex.isSaved());
		act.findViewById(R.id.favBtn).performClick();
		assertEquals(1, PoiHistoryAction.getInstance().favSourceIndexs().size());
		// A second screen for the same place must read the saved state back, which proves the tap
		// was stored and not only held by the first screen.
		ResourceInfoAct again = open("sight", 7, 26.1, null);
		assertTrue(again.sourceIndex.isSaved());
		assertEquals(R.drawable.fav_on, shadowOf(again.findViewById(R.id.favBtn).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.favBtn).performClick();
		assertTrue(PoiHistoryAction.getInstance().favSourceIndexs().isEmpty());
	}

	// 7 comments → 5 shown, summary "共7条点评", "more" row → CommentList; a comment opens it at its position.
	@Test
	public void commentsShowFiveAndOpenList() throws Exception {
		ResourceInfoAct act = open("sight", 7, 26.1, null);
		ListView list = act.findViewById(R.id.comment_list);
		// With a comment count of 7 only 5 rows are listed, while the summary row still counts all
		// 7.
		assertEquals(5, list.getAdapter().getCount());
		ListView rates = act.findViewById(R.id.rate_list);
		assertEquals("共7条点评", ((TextView) rates.getAdapter().getView(0, null, rates)).getText());
		View more = act.findViewById(R.id.moreCommentLayout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(CommentList.class.getName(), started().getComponent().getClassName());
		// The view argument is null and only the position is used: position 2 reaches CommentList
		// as the position extra, with isDraft false.
		list.performItemClick(null, 2, 0);
		Intent it = started();
		assertEquals(CommentList.class.getName(), it.getComponent().getClassName());
		assertEquals(2, it.getIntExtra("position", -1));
		assertFalse(it.getBooleanExtra("isDraft", true));
	}

	// A draft comes first, opens its editor for result 16, and the comments reload on return.
	@Test
	public void draftFirstOpensEditorAndReloads() throws Exception {
		// Called first so that temp.db exists: openDatabase with flags 0 opens read-write without
		// creating, and fails on a missing file.
		new DBSer(ctx, 2).getCommentDraft("1");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("temp.db").getPath(), null, 0);
		// The draft content holds fields separated by "/;"; the third field is the title the list
		// shows first.
		db.execSQL("insert into CommentDraft(id, key, content) values(?, ?, ?)",
				new Object[] { "1", "sight", "1/;鼓山/;my title/;my text/;4.5/;2013-01-01/;trip" });
		ResourceInfoAct act = open("sight", 7, 26.1, null);
		ListView list = act.findViewById(R.id.comment_list);
		assertEquals("my title", TempContent.comments.get(0).getTitle());
		list.performItemClick(null, 1, 0);
		assertTrue(started().getBooleanExtra("isDraft", false));
		list.performItemClick(null, 0, 0);
		// The draft at position 0 opens CommentSightAct for a result with request code 16 and the
		// place id.
		ShadowActivity.IntentForResult edit = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(16, edit.requestCode);
		assertEquals(CommentSightAct.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("1", edit.intent.getStringExtra("id"));
		// The draft is deleted before the result is delivered, so the reload on return finds none
		// and the first comment is no longer a draft.
		db.execSQL("delete from CommentDraft");
		db.close();
		shadowOf(act).receiveResult(edit.intent, 0, null);
		assertNull(TempContent.comments.get(0).isDraft);
	}

	// No comments → "此餐馆暂无点评"/"第一个写点评"; already commented → "已点评" disabled.
	@Test
	public void commentButtonStates() throws Exception {
		// A merchant with 0 comments shows the empty text and the first-comment label.
		ResourceInfoAct act = open("merchant", 0, 26.1, null);
		assertEquals("此餐馆暂无点评", text(act, R.id.null_comment_tv));
		assertEquals("第一个写点评", text(act, R.id.add_comment_but));
		// A true boolean under the place's id, 1, marks it as already commented, which disables
		// the button on the hotel screen opened next.
		SharedUtil.setPreferBool(ctx, "1", true);
		TextView but = open("hotel", 1, 26.1, null).findViewById(R.id.add_comment_but);
		assertEquals("已点评", but.getText().toString());
		assertFalse(but.isEnabled());
	}
}
