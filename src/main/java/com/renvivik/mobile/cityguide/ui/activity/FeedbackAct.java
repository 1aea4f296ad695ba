/*
 * Feedback form whose text draft is kept in shared preferences under "share_key_feed", restored on
 * open and saved on pause and before sending. Submit first checks the network, then requires at
 * least one non-blank character. It sends the package name, version name, email, the fixed value
 * "2" and phone details through Plugin's HTTP client. A trimmed "ok" reply clears the draft and
 * closes the screen after a success dialog; any other reply shows the no-network dialog, whose
 * button retries the submit.
 */
package com.renvivik.mobile.cityguide.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renvivik.framework.util.Tools;
import com.renvivik.framework.util.ViewUtil;
import com.renvivik.mobile.cityguide.fuzhou164.R;
import com.renvivik.mobile.cityguide.ui.Plugin;
import com.renvivik.mobile.cityguide.ui.activity.dialog.AppDialog;
import com.mobile.core.event.IDataEvent;
import com.mobile.core.util.AppUtil;
import com.mobile.core.util.SharedUtil;

public class FeedbackAct extends Activity {

	private FeedbackAct mthis = this;
	private EditText editCont; // 内容
	private EditText editEmail; // 邮箱
	private String content;
	private String version;
	private String mail;
	private String bundle; // 包名
	private String extraValue;

	@Override
	protected void onPause() {
		// Saving on pause keeps the draft when the user leaves without sending.
		saveEdit();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ViewUtil.setTitle(mthis, "使用反馈", "提交", R.drawable.btn_orange_n,
				new View.OnClickListener() {
					public void onClick(View v) {
						submit();
					}
				});
		init();
	}

	private void init() {
		editCont = (EditText) findViewById(R.id.feed_content);
		editEmail = (EditText) findViewById(R.id.feed_email);
		// Restores a saved draft; an empty or missing one leaves the field blank.
		content = SharedUtil.getPreferStr(mthis, "share_key_feed");	
		if(!TextUtils.isEmpty(content)){
			editCont.setText(content);
		}
	}

	private void submit() {

		// Without network the dialog is shown; with network, failed validation only shows a toast
		// and nothing is sent.
		if (!AppUtil.checkNetWork(mthis)) {
			showNoNet();
		} else if (setParameters()) {
			ViewUtil.showLoading(mthis, "提交中,请稍候...");
			Plugin.getHttp4CityGuide().feedBack(new IDataEvent<String>() {
				public void onProcessFinish(int what, String result) {
					checkPost(result);
				}
			}, bundle, version, content, mail, extraValue,
					AppUtil.getPhoneAllInfo());
		}
	}

	private void checkPost(String result) {
		ViewUtil.closeLoading(mthis);
		// Null, empty or any reply other than "ok" is treated like a network failure.
		if (!TextUtils.isEmpty(result) && "ok".equals(result.trim())) {
			// 提交成功后清除保存的内容
			content = "";
			editCont.setText("");
			SharedUtil.delPrefer(mthis, "share_key_feed");
			AppDialog.showFeedSuccess(mthis, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FeedbackAct.this.finish();
				}
			});
		} else {
			showNoNet();
		}
	}

	/** 设置参数 */
	private boolean setParameters() {
		boolean isOk = false;
		bundle = getPackageName();
		version = Tools.getLocalVerName(this);
		content = editCont.getText().toString().trim();
		saveEdit();

		mail = editEmail.getText().toString().trim();
		extraValue = "2";
		// Content is trimmed first, so whitespace-only text fails here.
		if (!TextUtils.isEmpty(content) && content.length() > 0) {
			isOk = true;
		} else {
			Tools.showToast(mthis, "最少输入1个字符！");
		}
		return isOk;
	}

	private void saveEdit() {
		content = editCont.getText().toString().trim();
		// Empty text never overwrites or removes the stored draft, so an earlier draft survives
		// clearing the field.
		if (!TextUtils.isEmpty(content)) {
			SharedUtil.setPreferStr(mthis, "share_key_feed", content);
		}
	}

	private void showNoNet() {
		AppDialog.showNoNet(mthis,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Dismissing through this button resubmits, which checks the network again.
				submit();
			}
		});
	}
}
