/*
 * Shows the detail screen for one hotel, sight or merchant, reading the shared
 * TempContent.sourceIndex and TempContent.resource, which must be set before the activity starts.
 * onCreate inflates the layout, and initData then records the view in history, fills the header,
 * website, photo and booking views, and asks for the favourite state. Last, it hands the resource
 * to the subclass through initExtraInfo. The favourite lookup only stores a flag and posts to
 * favHandler, which updates the image and wires the toggle. initComment loads comments into the
 * list through listRefresh, and it reruns when a draft editor returns with request code 16.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivik.framework.activity.BaseActivity;
import com.renvivik.framework.util.Tools;
import com.renvivik.framework.util.ViewUtil;
import com.renvivik.mobile.cityguide.dao.IOfflineDaoHolder;
import com.renvivik.mobile.cityguide.entity.EntityType;
import com.renvivik.mobile.cityguide.entity.TempContent;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.action.impl.PoiHistoryAction;
import com.renvivik.mobile.cityguide.ui.activity.dialog.AppDialog;
import com.renvivik.mobile.cityguide.ui.activity.help.ImageUtil;
import com.renvivik.mobile.cityguide.ui.activity.help.ListHeightUtils;
import com.renvivik.mobile.cityguide.ui.activity.map.baidu.PoiPointMapActivy;
import com.renvivik.mobile.cityguide.ui.activity.map.common.impl.MapHelper;
import com.renvivik.mobile.cityguide.ui.adapter.CommentListAdapter;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.ui.service.ComSer;
import com.renvivik.mobile.cityguide.vo.Comment;
import com.renvivik.mobile.cityguide.vo.Resource;
import com.renvivik.mobile.cityguide.vo.Source;
import com.renvivik.mobile.cityguide.vo.SourceIndex;
import com.mobile.core.dao.tempdata.ITempDaoHolder;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.util.DateUtil;
import com.mobile.core.util.SharedUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 该类代表一个Info界面。
 * </p>
 */
@SuppressLint("HandlerLeak")
public abstract class ResourceInfo extends BaseActivity
{
	IOfflineDaoHolder daoHolder = Plugin.getOfflineDaoHolder();
	ITempDaoHolder dao = Plugin.getTempDaoHolder();
	ListView commentList;
	Button butComment;
	ImageView booking;
	/**
	 * The resource cast to Resource by initHeadInfoLayout.
	 */
	Resource tempResource;
	int commCount;
	/**
	 * Captured when the activity object is built, so a later replacement of
	 * TempContent.sourceIndex is not seen through this field.
	 */
	final SourceIndex sourceIndex = TempContent.sourceIndex;
	PoiHistoryAction poiHistoryAction = PoiHistoryAction.getInstance();
	/**
	 * Maps the table names of the three entity types to plural path words; it is filled once, in
	 * the static block.
	 */
	private static Map<String, String> pathMap = new HashMap<String, String>();
	static
	{
		pathMap.put(EntityType.HOTEL.getTableName(), "hotels");
		pathMap.put(EntityType.MERCHANT.getTableName(), "merchants");
		pathMap.put(EntityType.SIGHT.getTableName(), "sights");
	}
	
	/**
	 * The message content is ignored: any message redraws the favourite image from
	 * sourceIndex.isSaved() and replaces its click listener. The handler is created with the
	 * activity, so it handles messages on that thread's looper.
	 */
	Handler favHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			getFavImage().setBackgroundResource(
					DataCfg.setDetFavImg(sourceIndex.isSaved(), getCurrentType()
							.name()));
			getFavImage().setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The image is flipped before the flag changes, so it shows the new state at
					// once.
					getFavImage().setBackgroundResource(
							DataCfg.setDetFavImg(!sourceIndex.isSaved(),
									getCurrentType().name()));
					// Not saved yet means this tap saves it. Only sights and hotels log an
					// analytics event; merchants log none.
					if (!sourceIndex.isSaved())
					{
						if (TempContent.sourceIndex.getTableName().equals(
								"sight"))
							MobclickAgent.onEvent(ResourceInfo.this, "save_sight");
						if (TempContent.sourceIndex.getTableName().equals(
								"hotel"))
							MobclickAgent.onEvent(ResourceInfo.this, "save_hotel");
						// The local flag is set before the asynchronous save. Its callback is
						// empty, so a failed save does not revert the flag or the image.
						sourceIndex.setSaved(true);
						poiHistoryAction
								.favSourceIndex(new IDataEvent<Boolean>() {

									@Override
									public void onProcessFinish(int what,
											Boolean result) {

									}
								}, sourceIndex);
					} else {
						sourceIndex.setSaved(false);
						poiHistoryAction
								.noFavSourceIndex(new IDataEvent<Boolean>() {

									@Override
									public void onProcessFinish(int what,
											Boolean result) {

									}
								}, sourceIndex);
					}
				}
			});
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 16 is the one listRefresh uses to open a draft editor, so the comments are
		// reloaded when that editor returns.
		switch (requestCode) {
		case 16:
			initComment();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_info);
		initData();
	}

	private EntityType getCurrentType()
	{
		// Reads the static TempContent.sourceIndex on every call, not the sourceIndex field.
		return EntityType.get(TempContent.sourceIndex.getTableName());
	};

	private void initData()
	{
		// Marks the entry viewed and stamps the time before viewSourceIndex stores it in history.
		sourceIndex.setViewed(true);
		sourceIndex.setViewTime(DateUtil.getLongNow());
		poiHistoryAction.viewSourceIndex(new IDataEvent<Boolean>()
		{

			@Override
			public void onProcessFinish(int what, Boolean result)
			{
				Log.i("result", result.toString());
			}
		}, sourceIndex);
		initHeadInfoLayout(TempContent.resource);
		initInfowebLayout(TempContent.resource);
		// The default picture for the type is set first; loadBitMap is then given the same view
		// and the picture id.
		getImageSource().setBackgroundResource(
				DataCfg.getDetDefaultPhoto(getCurrentType().name()));
		ImageUtil.loadBitMap(getCurrentType().name(), sourceIndex.getPicId(),
				getImageSource());
		poiHistoryAction.getFavState(new IDataEvent<Boolean>()
		{

			@Override
			public void onProcessFinish(int what, Boolean result)
			{
				// Only stores the flag and posts to favHandler; all view work happens in its
				// handleMessage.
				sourceIndex.setSaved(result);
				favHandler.sendEmptyMessage(0);
			}
		}, sourceIndex);
		setBooking();
		// Runs last, after the common views are filled, so subclasses can add to them.
		initExtraInfo(TempContent.resource);
	}

	/**
	 * The phone image comes from DataCfg for this number and type. A null or empty number hides
	 * the text and leaves the image with no listener. Any other number sets the text and makes the
	 * image open the dialer.
	 */
	public void setPhone(String phone)
	{
		getPhoneImage().setBackgroundResource(
				DataCfg.setDetPhoneImg(phone, getCurrentType().name()));
		if (phone == null || phone.equals(""))
			getPhoneTx().setVisibility(View.GONE);
		else
		{
			getPhoneTx().setText(phone);
			PhoneClickListener phoneClickListener = new PhoneClickListener(
					phone);
			getPhoneImage().setOnClickListener(phoneClickListener);
			
		}
	}

	/**
	 * The dialog's button logs the booking-call event, dials the first number from
	 * DataCfg.getDetBookingPhone(), and then dismisses itself. This happens whatever the entity
	 * type.
	 */
	private void setBooking()
	{
		booking = (ImageView) findViewById(R.id.det_booking_iv);
		booking.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppDialog.showDetBooking(mthis,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								MobclickAgent.onEvent(ResourceInfo.this, "hotel_order_ctriptel");
								Tools.call(mthis,
										DataCfg.getDetBookingPhone()[0]);
								dialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * Uses ACTION_DIAL, which opens the dialer with the number filled in rather than placing the
	 * call, so the call permission is not needed.
	 */
	private class PhoneClickListener implements View.OnClickListener
	{
		private String phoneNum;

		protected PhoneClickListener(String phone)
		{
			this.phoneNum = phone;
		}

		@Override
		public void onClick(View v)
		{
			if (TempContent.sourceIndex.getTableName().equals("sight"))
				MobclickAgent.onEvent(ResourceInfo.this, "call_sight");
			if (TempContent.sourceIndex.getTableName().equals("hotel"))
				MobclickAgent.onEvent(ResourceInfo.this, "call_hotel");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNum));
			startActivity(intent);
		}
	}
	private void initHeadInfoLayout(Source resource)
	{
		// Throws ClassCastException if the source is not a Resource.
		tempResource = (Resource) resource;
		setMapIv();

		ViewUtil.setTitle(mthis, getCurrentType().getDesc() + "详情");
		String name = tempResource.getName();
		String enName = null;
		// Example: name "老城 Old Town" with English name "Old Town" stays as it is. With English
		// name "Lakeside" it becomes "老城 Old Town(Lakeside)". The contains test uses the trimmed
		// English name, but the untrimmed one is appended.
		if (!TextUtils.isEmpty(tempResource.geteName()))
		{
			enName = tempResource.geteName();
			// 如果英文名出现在中文名中，就不显示
			if (!name.contains(enName.trim()))
				name += "(" + enName + ")";
		}
		getNameTx2().setText(name);
		String addr = tempResource.getAddress();
		// An empty address falls back to "city-name"; this uses the name as built above, so it may
		// include the English suffix.
		if (TextUtils.isEmpty(addr))
			addr = TempContent.getCity().getName()
					+ "-" + name;
		getAddressTx().setText(addr);
		getPhoneTx().setText(tempResource.getTelephone());
	}

	private void setMapIv()
	{
		ImageView mapIv = (ImageView) findViewById(R.id.mapIV);
		// Without a location, the button gets a different drawable and no listener, so tapping it
		// does nothing.
		if (!MapHelper.isContainsLocation(sourceIndex))
			mapIv.setBackgroundResource(R.drawable.but_det_map_11);
		else
		{
			mapIv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (TempContent.sourceIndex.getTableName().equals("sight"))
						MobclickAgent.onEvent(ResourceInfo.this, "map_for_sight");
					if (TempContent.sourceIndex.getTableName().equals("hotel"))
						MobclickAgent.onEvent(ResourceInfo.this, "map_for_hotel");
					Class<?> mapClass = PoiPointMapActivy.class;
					// The Baidu map activity is the default. Otherwise checkMapState returning
					// true aborts the tap, and the OSM activity of the same name is used instead.
					// The intent carries no extras.
					if (!MapHelper.isBaiDu())
					{
						if (MapHelper.checkMapState(ResourceInfo.this))
							return;
						mapClass = com.renvivik.mobile.cityguide.ui.activity.map.osm.PoiPointMapActivy.class;
					}
					Intent it = new Intent(mthis, mapClass);
					startActivity(it);
				}
			});
		}
	}

	public boolean onKeyDown(int key, KeyEvent event)
	{
		boolean result = true;
		switch (key)
		{
			// Clears TempContent.isListNeedFresh before finishing and returns true, so the back
			// key is consumed here. Every other key goes to the superclass.
			case KeyEvent.KEYCODE_BACK:
				TempContent.isListNeedFresh = false;
				ResourceInfo.this.finish();
				break;
			default:
				result = super.onKeyDown(key, event);
				break;
		}
		return result;
	}


	private void initInfowebLayout(Source source)
	{
		final Resource resource = (Resource) source;
		TextView websiteTx = (TextView) findViewById(R.id.websiteTx);
		RelativeLayout websiteLayout = (RelativeLayout) findViewById(R.id.websiteLayout);
		if (resource.getWebsite() == null
				|| resource.getWebsite().equals("")
				|| resource.getWebsite().equals("http://"))
			websiteLayout.setVisibility(View.GONE);
		else {
			final String website = resource.getWebsite();
			websiteTx.setText(resource.getWebsite());
			websiteTx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri url = Uri.parse(website);
					Intent it = new Intent(Intent.ACTION_VIEW, url);
					startActivity(it);
				}
			});
		}
	}

	protected void initComment()
	{
		// Fetches synchronously from ComSer and replaces the shared TempContent.comments.
		TempContent.comments = ComSer.getInstance().getDetComment(mthis, sourceIndex.getTableName(),
				sourceIndex.getId());
		commCount = TempContent.comments.size();
		// Example: 8 comments shows the first 5. 3 comments shows all and makes the list and
		// divider visible. 0 comments hides the list, shows the "no comments" notice and relabels
		// the button.
		if (commCount > 5)
			listRefresh(TempContent.comments.subList(0, 5));
		else
		{
			listRefresh(TempContent.comments);
			if (commCount > 0)
			{
				ImageView line = (ImageView) findViewById(R.id.line_merchant);
				commentList.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
		}
		butComment = (Button) findViewById(R.id.add_comment_but);
		if (commCount == 0)
		{
			commentList.setVisibility(View.GONE);
			TextView tvNull = (TextView) findViewById(R.id.null_comment_tv);
			tvNull.setVisibility(View.VISIBLE);
			tvNull.setText("此" + getCurrentType().getDesc()
					+ "暂无点评");
			butComment.setText("第一个写点评");
		}
		// 已点评
		if (SharedUtil.getPreferBool(mthis, sourceIndex.getId() + "", false))
		{
			butComment.setText("已点评");
			butComment.setBackgroundResource(R.drawable.but_orange_30);
			butComment.setTextColor(Color.parseColor("#ece2c9"));
			butComment.setEnabled(false);
		}
	}

	/**
	 * Shows the "more comments" row and makes it open CommentList. The adapter also gets this
	 * handler through getHandler.
	 */
	public Handler moreCommentHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			getMoreCommentLayout().setVisibility(View.VISIBLE);
			getMoreCommentLayout().setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent it = new Intent(mthis, CommentList.class);
					startActivity(it);
				}
			});
		}
	};

	private void listRefresh(final List<Comment> result)
	{
		// A new adapter is built and commentList is reassigned on every call.
		commentList = (ListView) findViewById(R.id.comment_list);
		CommentListAdapter adapter = new CommentListAdapter(this, result,
				false)
		{

			@Override
			public int getLayout()
			{
				return R.layout.comment_item;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId)
			{
				/* 增加跳转逻辑 */
				String key = result.get(position).isDraft;
				final String id = String.valueOf(sourceIndex.getId());
				final String name = sourceIndex.getName();
				Intent intent = new Intent();
				// A null isDraft means a normal comment. It opens CommentList at this position,
				// and the isDraft extra reflects only whether the first item in the list is a
				// draft.
				if (key == null) {
					intent.setClass(ResourceInfo.this, CommentList.class);
					intent.putExtra("position", position);
					if (result.get(0).isDraft != null) { /* 草稿 */
						intent.putExtra("isDraft", true);
					} else { /* 非草稿 */
						intent.putExtra("isDraft", false);
					}
					startActivity(intent);
				} else {
					/* 草稿 */
					if ("hotel".equals(key)) {
						intent.setClass(ResourceInfo.this,
								CommentHotelAct.class);
					} else if ("sight".equals(key)) {
						intent.setClass(ResourceInfo.this,
								CommentSightAct.class);
					} else {
						intent.setClass(ResourceInfo.this,
								CommentMerchAct.class);
					}
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					startActivityForResult(intent, 16);
				}
			}
			public Handler getHandler()
			{
				return moreCommentHandler;
			};
		};
		commentList.setAdapter(adapter);
		commentList.setOnItemClickListener(adapter);
		// Runs after the adapter is set, so it works on the new rows.
		ListHeightUtils.setListViewHeightBasedOnChildren(commentList);
		// The "more" row is posted only when both the entry's comment count and the passed list
		// reach six.
		if (sourceIndex.getCommentCount() >= 6)
		{
			if (result.size() >= 6)
				moreCommentHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * This getter and the ones below run findViewById on every call; no view is cached.
	 */
	protected ImageView getImageSource()
	{
		return (ImageView) findViewById(R.id.imageView1);
	}
	protected RelativeLayout getFacilityLayout()
	{
		return (RelativeLayout) findViewById(R.id.facility_layout);
	}
	protected RelativeLayout getCompassLayout()
	{
		return (RelativeLayout) findViewById(R.id.RelativeLayout1);
	}
	protected RelativeLayout getMoreCommentLayout()
	{
		return (RelativeLayout) findViewById(R.id.moreCommentLayout);
	}
	protected LinearLayout getContentLayout()
	{
		return (LinearLayout) findViewById(R.id.content_layout);
	}
	protected TextView getAddressTx()
	{
		return (TextView) findViewById(R.id.addressTX);
	}
	protected TextView getPhoneTx()
	{
		return (TextView) findViewById(R.id.phoneTx);
	}
	protected TextView getNameTx2()
	{
		return (TextView) findViewById(R.id.textName2);
	}

	protected TextView getWebTx()
	{
		return (TextView) findViewById(R.id.websiteTx);
	}
	protected ImageView getFavImage()
	{
		return (ImageView) findViewById(R.id.favBtn);
	}
	protected ImageView getPhoneImage()
	{
		return (ImageView) findViewById(R.id.phoneBtn);
	}
	protected LinearLayout getComment()
	{
		return (LinearLayout) findViewById(R.id.comment);
	}
	/**
	 * Called once, at the end of initData, with TempContent.resource.
	 */
	protected abstract void initExtraInfo(Source resource);
}
