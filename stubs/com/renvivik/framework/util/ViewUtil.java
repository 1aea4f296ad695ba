// Stand-in for the maker's UI framework library (not available): title bar and loading dialog helpers.
package com.renvivik.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ViewUtil {
	private static ProgressDialog loading;

	public static void setTitle(Activity a, String title) {
		setTitle(a, title, null, 0, null);
	}

	public static void setTitle(Activity a, String title, String buttonText, int buttonBackgroundRes, View.OnClickListener listener) {
		a.setTitle(title);
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		TextView tv = (TextView) content.findViewWithTag("title");
		Button btn = (Button) content.findViewWithTag("title_button");
		if (tv == null) {
			LinearLayout bar = new LinearLayout(a);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			tv = new TextView(a);
			tv.setTag("title");
			bar.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (buttonText != null) {
				btn = new Button(a);
				btn.setTag("title_button");
				bar.addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			LinearLayout root = new LinearLayout(a);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			while (content.getChildCount() > 0) {
				View child = content.getChildAt(0);
				content.removeViewAt(0);
				root.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		tv.setText(title);
		if (btn != null && buttonText != null) {
			btn.setText(buttonText);
			if (buttonBackgroundRes != 0) btn.setBackgroundResource(buttonBackgroundRes);
			btn.setOnClickListener(listener);
		}
	}

	public static void showLoading(Activity a, String message) {
		closeLoading(a);
		loading = ProgressDialog.show(a, null, message);
	}

	public static void closeLoading(Activity a) {
		if (loading != null && loading.isShowing()) loading.dismiss();
		loading = null;
	}
}
