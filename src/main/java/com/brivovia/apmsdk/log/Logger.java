/*
 * Static facade over one shared Logger instance that turns each call into a log event, holds
 * events until setup has run, then hands them to an appender. Most public methods fill in a level,
 * a type and defaults, and dispatchLog queues the write on a log executor; logFailure instead
 * writes on the caller's own thread. writeEvent, synchronized on the instance, folds "init" marks
 * into a collected failure string. It then builds a LogEvent and either keeps it in pendingEvents
 * or passes it to appendEvent. init guards initialize per key. initialize sets up LogContext and
 * processes history log files, then queues a task that flushes the pending events and sets ready.
 * SystemProxyImpl feeds values from CommonVars into the context.
 */
package com.brivovia.apmsdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.log.impl.FixLifeTimeFilter;
import com.brivovia.apmsdk.log.impl.HistoryLogFileFilter;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {

	public static final String JNI_TAG = "JNI";
	public static final String JAVA_TAG = "JAVA";
	private static final String MARK_TAG = "mark";
	public static final String MARK_ERROR = "error";
	public static final String MARK_FAILED = "fail";
	public static final String MARK_SUCCESS = "success";
	/**
	 * writeEvent compares these values against the mark field of events whose args are "init".
	 */
	public static final String MARK_END = "end";
	/**
	 * 未设置
	 */
	private static final int UNSET_VALUE = -1;
	/**
	 * Every static method goes through this field, so a Logger installed with setInstance receives
	 * all later calls.
	 */
	private static Logger instance = new Logger();

	/**
	 * Keyed by the init argument: true means initialize returned normally, false means it threw.
	 */
	private static final Map<String, Boolean> initResults = new ConcurrentHashMap<String, Boolean>();
	/**
	 * The default executor runs dispatched writes one at a time in submission order, and the flush
	 * task from initialize joins the same queue.
	 */
	private static Executor logExecutor = Executors
			.newSingleThreadExecutor();
	private final LogContext context;
	private final LogFormatterProvider formatterProvider;
	private final LogAppenderProvider appenderProvider;

	/*
	 * 未初始化方法调用缓存
	 */
	private List<LogEvent> pendingEvents = new ArrayList<LogEvent>();

	/**
	 * A "|"-separated list of messages from "init" error marks, kept until an "init" end or
	 * success mark takes it as its message.
	 */
	private String failedInitKeys = "";
	
	/**
	 * Stays false until the flush task queued by initialize has drained pendingEvents; it is read
	 * and set only while holding the instance lock.
	 */
	boolean ready;

	protected Logger() {
		this.context = LogContext.getInstance();
		this.formatterProvider = new LogFormatterProvider();
		this.appenderProvider = new LogAppenderProvider();
	}

	/**
	 * 记录统计
	 * 
	 * @param event
	 *            事件 标识
	 * @param action
	 *            动作
	 * @param msg
	 *            信息
	 * @param pkg
	 *            包名
	 * @param sync
	 *            是否同步
	 * @param bizId
	 *            业务id
	 */
	public static void logStat(String event, String action, String msg, String pkg, boolean sync,
			String bizId) {
		// args carries "-1", the unset value, because a stat has no error code.
		instance.logWithDefaults(LogLevel.STAT, LogType.ACTION, event, action, String.valueOf(UNSET_VALUE), msg, pkg, sync,
				bizId);
	}

	/**
	 * 记录统计
	 * 
	 * @param event
	 *            事件 标识
	 * @param action
	 *            动作
	 * @param msg
	 *            信息
	 * @param sync
	 *            是否同步
	 * @param bizId
	 *            业务id
	 */
	public static void logStatSimple(String event, String action, String msg, boolean sync,
			String bizId) {
		logStat(event, action, msg, null, sync, bizId);
	}

	/**
	 * 记录耗时
	 * 
	 * @param activity
	 *            耗时存在的页面
	 * @param duration
	 *            耗时多长
	 * @param traceLog
	 *            耗时核心通话栈方法堆栈
	 * @param sync
	 *            是否同步记录
	 * @param bizId
	 *            业务id
	 */
	public static void logDuration(String activity, long duration,
			String traceLog, boolean sync, String bizId) {
		// Uses the ANR level and type; the activity becomes the event name, and the duration
		// travels in the time field.
		instance.dispatchLog(LogLevel.ANR, LogType.ANR, activity, "",
				String.valueOf(UNSET_VALUE), traceLog, null, sync, "", duration,
				bizId);
	}

	/**
	 * 记录错误
	 * 
	 * @param cls
	 *            类名
	 * @param method
	 *            报错点
	 * @param error
	 *            错误信息
	 */
	public static void logError(String cls, String method, String error) {
		// Logged at DEBUG level with type SYSTEM, never sync, with CommonVars.GAME_ID as the
		// business id.
		instance.logWithDefaults(LogLevel.DEBUG, LogType.SYSTEM, cls, method, String.valueOf(UNSET_VALUE),
				error, null, false, CommonVars.GAME_ID);
	}

	public static void logErrorCode(String tag, String action, int code,
			String message, String bizId) {
		// The tag becomes the class name, and the call is never sync.
		logErrorDetail(tag, action, code, message, false, bizId);
	}

	/**
	 * 记录错误
	 * 
	 * @param cls
	 *            类名
	 * @param method
	 *            报错点
	 * @param errorCode
	 *            错误Id
	 * @param error
	 *            错误信息
	 * @param sync
	 *            是否同步
	 * @param bizId
	 *            业务id
	 */
	public static void logErrorDetail(String cls, String method, int errorCode,
			String error, boolean sync, String bizId) {
		// The error code travels in args as decimal text, e.g. 404 becomes "404".
		instance.logWithDefaults(LogLevel.ERROR, LogType.SYSTEM, cls, method, String.valueOf(errorCode),
				error, null, sync, bizId);
	}

	/**
	 * 记录错误
	 * 
	 * @param cls
	 *            类名
	 * @param method
	 *            报错点
	 * @param error
	 *            错误信息
	 * @param bizId
	 *            业务id
	 */
	public static void logErrorMessage(String cls, String method,
			String error, String bizId) {
		// Uses -1 as the code, which writeEvent receives as the text "-1".
		logErrorDetail(cls, method, UNSET_VALUE, error, false, bizId);
	}

	public static void logFailure(String event, String action, String pkg, boolean sync,
			String bizId) {
		// Skips the executor: pkg goes into the msg slot and the package slot gets null.
		// logChecked therefore drops the call when pkg is empty, and otherwise writes on the
		// caller's thread.
		instance.logChecked(LogLevel.FATAL, LogType.FATAL, event, action, String.valueOf(UNSET_VALUE), pkg, null, sync, "",
				0, bizId);
	}

	public static LogContext getContext() {
		return instance.context;
	}

	/**
	 * Returns the stored value for "cn.uc.gamesdk.ci", or "" when it is missing, null or empty;
	 * synchronized on the Logger class.
	 */
	public synchronized static String getSdkCI(Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				"cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
		String ciFromSp = sp.getString("cn.uc.gamesdk.ci", "");
		if (TextUtils.isEmpty(ciFromSp)) {
			ciFromSp = "";
		}
		return ciFromSp;
	}

	/**
	 * 记录信息
	 * 
	 * @param cls
	 *            类名
	 * @param method
	 *            方法名
	 * @param info
	 *            信息
	 */
	public static void logInfo(String cls, String method, String info) {
		instance.logWithDefaults(LogLevel.INFO, LogType.SYSTEM, cls, method, String.valueOf(UNSET_VALUE), info, null,
				false, CommonVars.GAME_ID);
	}

	/**
	 * A failed or fresh key runs initialize; a key already recorded as successful returns at once.
	 */
	public static void init(String apiKey) {
		try {
			if (Logger.initResults.containsKey(apiKey)) {
				if(Logger.initResults.get(apiKey)){
					return;
				}else{
					// Dropping a false entry lets the same key retry initialize.
					Logger.initResults.remove(apiKey);
				}
			}
			instance.initialize(apiKey);
			// Recorded only after initialize returns; any Throwable records false instead.
			Logger.initResults.put(apiKey, true);
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.initResults.put(apiKey, false);
		}
	}

	/**
	 * 事件标志
	 * 
	 * @param event
	 *            事件名
	 * @param args
	 *            标志参数
	 * @param msg
	 *            附加信息
	 * @param time
	 *            时间
	 * @param bizId
	 *            业务id
	 */
	public static void mark(String event, String args, String msg,
			long time, String bizId) {
		// The mark name is stored as the mark field, "mark" as the event, and args (e.g. "init")
		// selects the special handling in writeEvent. For example, mark("error","init","k1",...)
		// only appends "k1|"; a later mark("end","init",...) writes msg "k1|" with mark "fail".
		instance.dispatchLog(LogLevel.STAT, LogType.MARK, MARK_TAG, "", args, msg, null, true,
				event, time, bizId);
	}

	public static void setInstance(Logger instance) {
		Logger.instance = instance;
	}

	public static void setLogExecutor(Executor logExecutor) {
		Logger.logExecutor = logExecutor;
	}

	/**
	 * 记录警告
	 * 
	 * @param cls
	 *            类名
	 * @param method
	 *            方法名
	 * @param warnCode
	 *            警告码
	 * @param warning
	 *            警告文本
	 */
	public static void logWarningCode(String cls, String method, int warnCode,
			String warning) {
		instance.logWithDefaults(LogLevel.WARN, LogType.SYSTEM, cls, method,
				String.valueOf(warnCode), warning, null, false, CommonVars.GAME_ID);
	}

	public static void logWarningMessage(String cls, String method,
			String warning) {
		// Uses -1 as the warning code.
		logWarningCode(cls, method, UNSET_VALUE, warning);
	}

	void logWithDefaults(int logLevel, int logType, String event, String action, String args,
			String msg, String pkg, boolean sync, String bizId) {
		// Uses an empty mark and time 0.
		dispatchLog(logLevel, logType, event, action, args, msg, pkg, sync, "", 0, bizId);
	}

	protected void dispatchLog(final int logLevel, final int logType, final String event,
			final String action, final String args, final String msg,
			final String pkg, final boolean sync, final String mrk,
			final long time, final String bizId) {
		// SYSTEM events with an empty or null msg are dropped before queuing, while other types
		// are always queued.
		if (logType != LogType.SYSTEM || !TextUtils.isEmpty(msg)) {
			// The caller never waits for the write, whatever the sync flag says; sync is only
			// stored in the event.
			logExecutor.execute(new Runnable() {
				@Override
				public void run() {
					writeEvent(logLevel, logType, event, action, args, msg, pkg, sync,
							mrk, time, bizId);
				}
			});

		}
	}

	/**
	 * The event is silently dropped when either provider returns null; the formatter is chosen by
	 * log type and set on the appender before each append.
	 */
	void appendEvent(LogEvent event) {
		LogAppender appender = appenderProvider.get(context, event);
		if (appender != null) {
			LogFormatter formatter = formatterProvider.get(event.getLogType());
			if (formatter != null) {
				appender.setFormatter(formatter);
				if (event.getLogType() == LogType.FATAL) {
					// FATAL events go through appendSync, and every other type goes through
					// append.
					appender.appendSync(context, event);
				} else {
					appender.append(context, event);
				}
			}
		}
	}

	protected void initialize(String logId) {
		// 重置failKeys
		failedInitKeys = "";
		// Must be set before SystemProxyImpl can report it, since getSDKCI reads this static.
		CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);
		context.setSystemProxy(new SystemProxyImpl());
		context.setLogFolderName(logId);
		LogConfig config = new LogConfig(CommonVars.context);
		context.setLogConfig(config);
		HistoryLogCtrl.setLogFileUploader(new SerialLogFileUploader(true));
		Date now = new Date();
		// Both filters get the same current time, and the lifetime filter uses the configured
		// maximum storage days.
		HistoryLogCtrl
				.processHistoryLog(context, new FixLifeTimeFilter(
						now, context.getConfig().getMaxStorageDays()),
						new HistoryLogFileFilter(now, 0));
		// Runs after writes queued earlier on the executor. Until it runs, writeEvent keeps adding
		// to pendingEvents because ready is still false.
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// logFailure writes on its caller's thread, so the pending list is shared with it
				synchronized (Logger.this) {
					try{
						// If an append throws here, clear and ready=true are skipped, so the list
						// keeps its events and ready stays false.
						for(LogEvent event : pendingEvents){
							appendEvent(event);
						}
						pendingEvents.clear();
						ready = true;
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Each getter reads CommonVars at call time, so the context sees current static values rather
	 * than a snapshot taken at init.
	 */
	static class SystemProxyImpl implements LogContext.SystemProxy {

		SystemProxyImpl() {
		}

		@Override
		public String getBizId() {
			return CommonVars.GAME_BIZ_ID;
		}

		@Override
		public String getChannelId() {
			return CommonVars.CHANNEL_ID;
		}

		@Override
		public Context getContext() {
			return CommonVars.context;
		}

		@Override
		public String getGameId() {
			return CommonVars.GAME_ID;
		}

		@Override
		public String getGameSDKVersion() {
			return CommonVars.GAME_SDK_VER;
		}

		@Override
		public String getICCID() {
			return CommonVars.SIM_ICCID;
		}

		@Override
		public String getIMEI() {
			return CommonVars.EQUIPMENT_IMEI;
		}

		@Override
		public String getIMSI() {
			return CommonVars.PHONE_IMSI;
		}

		@Override
		public long getLeftExternalStorage() {
			// Computed fresh on each call through StorageUtil.
			return StorageUtil
					.getExternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public long getLeftInternalStorage() {
			return StorageUtil
					.getInternalStorageAvaliableSize(CommonVars.context);
		}

		@Override
		public String getMac() {
			return CommonVars.EQUIPMENT_MAC;
		}

		@Override
		public String getModel() {
			return CommonVars.EQUIPMENT_MODEL;
		}

		@Override
		public String getNetworkType() {
			return CommonVars.NETWORK_TYPE;
		}

		@Override
		public String getOSName() {
			return CommonVars.EQUIPMENT_OS_NAME;
		}

		@Override
		public String getOSVersion() {
			return CommonVars.EQUIPMENT_OS;
		}

		@Override
		public String getPhoneNumber() {
			return CommonVars.PHONE_NUMBER;
		}

		@Override
		public String getSDKCI() {
			return CommonVars.GAME_SDK_CI;
		}

		@Override
		public String getSDKVersion() {
			return CommonVars.SDK_VERSION;
		}

		@Override
		public String getSimOperator() {
			return CommonVars.SIM_OPERATOR;
		}

		@Override
		public String getUserId() {
			return CommonVars.USER_ID;
		}
	}

	/**
	 * The synchronous path: FATAL events with an empty or null msg are dropped, and all other
	 * types are written straight away.
	 */
	protected void logChecked(int logLevel, int logType, String event, String action, String args,
			String msg, String pkg, boolean sync, String mrk, long time, String bizId) {
		if (logType != LogType.FATAL || !TextUtils.isEmpty(msg)) {
			writeEvent(logLevel, logType, event, action, args, msg, pkg, sync, mrk, time,
					bizId);
		}
	}


	/**
	 * Synchronized so that failedInitKeys, pendingEvents and ready stay consistent between the
	 * executor thread and logFailure callers.
	 */
	synchronized void writeEvent(int logLevel, int logType,
			String event, String action, String args, String msg, String pkg,
			boolean sync, String mrk,
			long time, String bizId) {
		try {
			if("init".equals(args)){
				if(MARK_END.equals(mrk) || MARK_SUCCESS.equals(mrk)){
					// An end or success mark takes the collected keys as its message and clears
					// them; an end mark is rewritten to "fail". For example, "k1|k2|" plus an end
					// mark produces msg "k1|k2|" with mark "fail".
					msg = failedInitKeys;
					failedInitKeys = "";
					if(MARK_END.equals(mrk)){
						mrk = MARK_FAILED;
					}
				}else if(MARK_ERROR.equals(mrk)){
					// The duplicate check is a substring test on the whole string: with "k11|"
					// collected, msg "k1" counts as present.
					if(!failedInitKeys.contains(msg)){
						failedInitKeys += msg + "|";
					}
					// Error marks are only collected and never become events themselves.
					return;
				}
			}
			LogEvent logEvent = new LogEvent(logLevel, logType, event, action, args, msg, pkg,
					sync, mrk, time, bizId);
			// Before ready, events are held in memory with no size limit.
			if(!ready){
				pendingEvents.add(logEvent);
			}else{
				appendEvent(logEvent);
			}
		} catch (Throwable e) {
			// Any failure is printed and the event is lost.
			e.printStackTrace();
		}
	}
}
