/*
 * Keeps one process-wide list of receivers with their filters; sendBroadcast picks the matches
 * under the instance lock and calls onReceive with the application context only after releasing
 * it.
 */
package com.brivovia.apmsdk.log.blockcanary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内广播：只投递给在本进程注册的接收者，在发送者的线程上同步回调
 */
public class LocalBroadcastManager {

	private static LocalBroadcastManager instance;

	private final Context appContext;
	/**
	 * Parallel to filters: index i of both lists is one registration, so the two are only changed
	 * together; a receiver registered twice is called once per matching registration.
	 */
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcastManager(Context context) {
		this.appContext = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept; the context passed on later calls is ignored.
			instance = new LocalBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		// Walks backwards so remove(i) never shifts an entry not yet visited; every registration
		// of the receiver, compared by identity, is removed.
		for (int i = receivers.size() - 1; i >= 0; i--) {
			if (receivers.get(i) == receiver) {
				receivers.remove(i);
				filters.remove(i);
			}
		}
	}

	/**
	 * @return 有接收者匹配时为true
	 */
	public boolean sendBroadcast(Intent intent) {
		List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
		// Matches are copied out first, so a receiver may register or unregister during onReceive
		// without disturbing the lists.
		synchronized (this) {
			for (int i = 0; i < receivers.size(); i++) {
				if (filters.get(i).matchAction(intent.getAction())) {
					matched.add(receivers.get(i));
				}
			}
		}
		for (BroadcastReceiver receiver : matched) {
			receiver.onReceive(appContext, intent);
		}
		return !matched.isEmpty();
	}
}
