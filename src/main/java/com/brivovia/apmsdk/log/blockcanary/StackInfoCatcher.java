/*
 * Pairs a background thread with a local broadcast receiver to report slow main-thread stretches.
 * The thread samples the main thread's stack every 1.5 seconds into a bounded list. When a block
 * broadcast arrives with happen and finish times, the receiver takes the first sample timed inside
 * that window. If that stack mentions "com.brivovia.payment", it logs the duration through
 * Logger.logDuration. The constructor registers the receiver, start() begins sampling, and
 * stopTrace ends the loop and unregisters.
 */
package com.brivovia.apmsdk.log.blockcanary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class StackInfoCatcher extends Thread {

	/**
	 * The trim runs right after each add, so the list briefly reaches 65 and then drops back to
	 * 64.
	 */
	private static final int MAX_STACK_COUNT = 64;
	private Context context;
	private BroadcastReceiver receiver;
	/**
	 * Volatile so the sampling loop sees a stop made from another thread.
	 */
	private volatile boolean stopped = false;
	private long lastSampleTime = 0;
	/**
	 * Copy-on-write so the receiver can iterate while the sampler adds and removes.
	 */
	private CopyOnWriteArrayList<StackTraceInfo> stackTraces = new CopyOnWriteArrayList<StackTraceInfo>();

	public StackInfoCatcher(Context ctx) {
		this.context = ctx;
		// receiver
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctx);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent data) {
				try {
					// 截取耗时
					long endTime = data.getLongExtra(LogPrinter.EXTRA_FINISH_TIME, 0);
					// Both times default to 0 when the extra is absent.
					long startTime = data.getLongExtra(LogPrinter.EXTRA_HAPPEN_TIME, 0);
					StackTraceInfo info = findStackTrace(endTime, startTime);
					if (info != null && !TextUtils.isEmpty(info.mLog)) {
						if (info.mLog.contains("com.brivovia.payment")) {
							// In the extras' units, e.g. finish 3200 minus happen 1000 gives 2200.
							long duration = endTime - startTime;
							Logger.logDuration(PackageUtil.getTopActivity(context), duration, info.mLog, true, CommonVars.GAME_ID);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
		// Registered in the constructor, so blocks can be received before the thread starts
		// sampling.
		manager.registerReceiver(receiver, new IntentFilter(LogPrinter.ACTION_BLOCK));
	}

	/**
	 * Samples are added in time order, so this returns the oldest one inside the window. For
	 * example, window 1000–3000 with samples at 500, 2000 and 3500 returns 2000.
	 */
	private StackTraceInfo findStackTrace(long endTime, long startTime) {
		synchronized (this) {
			for (StackTraceInfo info : stackTraces) {
				if (info.mTime >= startTime && info.mTime <= endTime) {
					return info;
				}
			}
			return null;
		}
	}

	/**
	 * Each frame is prefixed with "<br>at "; null or empty input gives "".
	 */
	private String formatStack(StackTraceElement[] es) {
		StringBuilder builder = new StringBuilder();
		if (es != null && es.length > 0) {
			for (int i = 0; i < es.length; i++) {
				builder.append("<br>at ");
				builder.append(es[i].toString());
			}
		}
		return builder.toString();
	}

	@Override
	public void run() {
		// This Thread has no Runnable target, so super.run() does nothing here.
		super.run();
		while (!stopped) {
			try {
				// The clock is checked on every pass, and a sample is taken only once more than
				// 1500 ms have passed, e.g. last sample at 10000 and now 11501.
				if (System.currentTimeMillis() - lastSampleTime > 1500) {
					lastSampleTime = System.currentTimeMillis();
					StackTraceInfo info = new StackTraceInfo();
					info.mTime = lastSampleTime;
					StackTraceElement[] es = Looper.getMainLooper().getThread()
							.getStackTrace();
					info.mLog = formatStack(es);
					stackTraces.add(info);
				}
				if (stackTraces.size() > MAX_STACK_COUNT) {
					// Drops the oldest sample.
					stackTraces.remove(0);
				}
			} catch (Throwable e) {
				// Errors are printed and the loop keeps going.
				e.printStackTrace();
			}
		}
	}

	public void stopTrace() {
		try {
			// The loop exits after its current pass; the thread is not interrupted or joined.
			stopped = true;
			LocalBroadcastManager manager = LocalBroadcastManager
					.getInstance(context);
			manager.unregisterReceiver(receiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
