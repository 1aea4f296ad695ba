// Stand-in for the maker's core library (not available): reports network state changes to a Handler.
package com.mobile.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.mobile.core.util.AppUtil;

public class NetstateReceiver {
	private final Handler handler;
	private final Context context;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			report();
		}
	};

	public NetstateReceiver(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	private void report() {
		handler.sendEmptyMessage(AppUtil.checkNetWork(context) ? 1 : 0);
	}

	@SuppressWarnings("deprecation")
	public void register() {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		report();
	}

	public void unregister() {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
	}
}
