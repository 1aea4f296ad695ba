/*
 * Binds a list of Comment objects to list rows, with subclasses supplying the row layout and a
 * Handler. Each row shows the quoted title, date, content, a star rating from
 * DataCfg.getImageScore and a draft marker. The isAll flag picks between a full view, where
 * content grows to its own height and the arrow is hidden, and a preview that truncates content
 * and messages the Handler when row index 4 is bound.
 */
package com.renvivik.mobile.cityguide.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.config.DataCfg;
import com.renvivik.mobile.cityguide.vo.Comment;

import java.util.List;

/**
 * 评论管理的Adapter
 */
public abstract class CommentListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Row layout that getView inflates; getView also compares it with R.layout.comment_item to
	 * decide whether titles are forced onto one line.
	 */
	public abstract int getLayout();

	/**
	 * Receives a message when the fifth preview row is bound (see getView); only used when isAll
	 * is false.
	 */
	public abstract Handler getHandler();

	LayoutInflater inFlater = null;
	/**
	 * Stored as given and read on every getCount and getView call, so it must not be null.
	 */
	List<Comment> commentList = null;
	/**
	 * Unboxed in getView, so a null passed to the constructor would throw there.
	 */
	Boolean isAll = false;
/**
 * @param context
 * @param commentList
 * @param isAll
 */
	public CommentListAdapter(Context context, List<Comment> commentList,
			Boolean isAll) {
		inFlater = LayoutInflater.from(context); // 从当前上下文中获得layoutinflater服务
		this.commentList = commentList;
		this.isAll = isAll;
	}

	@Override
	public int getCount() {
		return commentList.size();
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
	public View getView(int location, View convertView, ViewGroup parent) {
		// Views are recycled, so every background, visibility and arrow setting below is reset
		// before the isAll and draft branches change it; otherwise a reused draft row would keep
		// its draft look.
		if (convertView == null) {
			convertView = inFlater.inflate(getLayout(), null);
		}
		String title = commentList.get(location).getTitle();
		
		TextView commenttitle = (TextView) convertView
				.findViewById(R.id.commenttitle);
		if(getLayout() == R.layout.comment_item){
			commenttitle.setSingleLine();
		}
		// A null title is concatenated as the text null.
		commenttitle.setText(" “ " + title + " ” ");

		TextView commentdate = (TextView) convertView
				.findViewById(R.id.commentdate);
		// 更新日期的取得
		String wdate = commentList.get(location).getwDate();
		commentdate.setText(wdate);

		// 简介信息的设定 “”
		String info = commentList.get(location).getContent();
		TextView commentinfo = (TextView) convertView
				.findViewById(R.id.commentinfo);
		commentinfo.setText(info);
		// 简易版星级
		RatingBar rb_star = (RatingBar) convertView
				.findViewById(R.id.small_ratingbar);
		rb_star.setRating(DataCfg.getImageScore(commentList.get(location)
				.getScore()));
		// 背景恢复默认
		LinearLayout lay = (LinearLayout) convertView
				.findViewById(R.id.comm_item_ll2);
		lay.setBackgroundResource(R.drawable.list_bg_selector);
		// 隐藏草稿的显示
		final TextView draft = (TextView) convertView
				.findViewById(R.id.comm_draft_tv);
		draft.setVisibility(View.GONE);
		// 显示右箭头
		ImageView ivDetail = (ImageView) convertView.findViewById(R.id.ivDetail);
		ivDetail.setVisibility(View.VISIBLE);
		// 全部评论标识
		if (isAll) {
			ivDetail.setVisibility(View.GONE);
			lay.setBackgroundColor(Color.parseColor("#ffffff"));
			ViewGroup.LayoutParams params = commentinfo.getLayoutParams();
			//设置高度的显示为自己动适应
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			commentinfo.setLayoutParams(params);
		} else {
			commentinfo.setEllipsize(TextUtils.TruncateAt.END);
			// 显示到第5条时通知Handler
			if (location == 4) {
				getHandler().sendEmptyMessage(getCount());
			}
		}
		// 草稿标识
		if (commentList.get(location).isDraft != null) {
			lay.setBackgroundColor(Color.parseColor("#ffffde"));
			draft.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	
}
