/*
 * Each public method fixes the texts and passes them to show. The given listener is run only by
 * the positive button.
 */
package com.renvivik.mobile.cityguide.ui.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renvivik.mobile.cityguide.ui.config.DataCfg;

/**
 * The app's dialogs: the positive button runs the listener.
 */
public class AppDialog {

	private static void show(Context context, String title, String message, String ok, String cancel,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, listener);
		// Passing a null cancel text gives a dialog with one button, as in showFeedSuccess. The
		// negative button has no listener and only closes the dialog.
		if (cancel != null) {
			builder.setNegativeButton(cancel, null);
		}
		builder.create().show();
	}

	public static void showDetBooking(Context context, DialogInterface.OnClickListener listener) {
		// Shows the first entry of DataCfg.getDetBookingPhone(); an empty array would throw.
		show(context, "电话预订", "拨打预订电话 " + DataCfg.getDetBookingPhone()[0] + "？", "拨打", "取消", listener);
	}

	public static void showFeedSuccess(Context context, DialogInterface.OnClickListener listener) {
		show(context, "提交成功", "感谢您的反馈！", "确定", null, listener);
	}

	public static void showNoNet(Context context, DialogInterface.OnClickListener listener) {
		show(context, "提交失败", "网络连接不可用，请检查网络后重试", "重试", "取消", listener);
	}

	public static void showShareDialog(Context context, DialogInterface.OnClickListener listener) {
		show(context, "分享", "觉得城市指南好用吗？推荐给好友吧", "分享", "以后再说", listener);
	}

	public static void showExitApp(Context context, DialogInterface.OnClickListener listener) {
		show(context, "退出", "确定退出城市指南吗？", "退出", "取消", listener);
	}
}
