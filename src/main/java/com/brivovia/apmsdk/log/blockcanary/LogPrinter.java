/*
 * Times each main-looper message from its dispatch line to its finish line and, when one runs
 * longer than BLOCK_THRESHOLD_MILLIS, sends an in-process ACTION_BLOCK broadcast carrying the
 * start and end times.
 */
package com.brivovia.apmsdk.log.blockcanary;

import android.content.Context;
import android.content.Intent;
import android.util.Printer;

/**
 * 主线程Looper的消息日志：计算每条消息的处理耗时，超过阈值时发出卡顿广播，
 * 由StackInfoCatcher根据采样到的主线程堆栈记录卡顿
 */
public class LogPrinter implements Printer {

	public static final String ACTION_BLOCK = "com.brivovia.apmsdk.log.blockcanary";
	public static final String EXTRA_HAPPEN_TIME = "block_happen_time";
	public static final String EXTRA_FINISH_TIME = "block_finish_time";

	/**
	 * 卡顿阈值：大于StackInfoCatcher的采样间隔(1.5秒)，保证卡顿期间至少有一次采样
	 */
	public static final long BLOCK_THRESHOLD_MILLIS = 2000;

	private static final String DISPATCH_START = ">>>>> Dispatching";
	private static final String DISPATCH_FINISH = "<<<<< Finished";

	/**
	 * 主线程只有一个，采样线程在进程内也只启动一个
	 */
	private static StackInfoCatcher stackInfoCatcher;

	private final Context context;
	private long startTime = 0;

	public LogPrinter(Context context) {
		this.context = context;
		// Class lock, so printers created concurrently still start only one shared catcher thread.
		synchronized (LogPrinter.class) {
			if (stackInfoCatcher == null) {
				stackInfoCatcher = new StackInfoCatcher(context);
				stackInfoCatcher.setDaemon(true);
				stackInfoCatcher.start();
			}
		}
	}

	@Override
	public void println(String x) {
		if (x == null) {
			return;
		}
		if (x.startsWith(DISPATCH_START)) {
			startTime = System.currentTimeMillis();
		} else if (x.startsWith(DISPATCH_FINISH) && startTime > 0) {
			long endTime = System.currentTimeMillis();
			// Strictly greater: start 1000 and finish 3000 is 2000 ms and sends nothing, while
			// finish 3001 sends a broadcast.
			if (endTime - startTime > BLOCK_THRESHOLD_MILLIS) {
				Intent intent = new Intent(ACTION_BLOCK);
				intent.putExtra(EXTRA_HAPPEN_TIME, startTime);
				intent.putExtra(EXTRA_FINISH_TIME, endTime);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			startTime = 0;
		}
	}
}
