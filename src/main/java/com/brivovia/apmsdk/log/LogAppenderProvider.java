/*
 * Builds the chain of log outputs for one event. Every event gets a logcat output. When the
 * event's level and the configured upload level pass the matrix check, ACTION, FATAL, SYSTEM and
 * ANR events also get a freshly built file output with an upload filter and a network output,
 * while MARK events get a network output directly. A single output is returned as is; several are
 * wrapped in a CompositeAppender.
 */
package com.brivovia.apmsdk.log;

import com.brivovia.apmsdk.log.impl.BooleanUploadFilter;
import com.brivovia.apmsdk.log.impl.CompositeAppender;
import com.brivovia.apmsdk.log.impl.CompositeUploadFilter;
import com.brivovia.apmsdk.log.impl.FileAppender;
import com.brivovia.apmsdk.log.impl.ItemCountLimitFileUploadFilter;
import com.brivovia.apmsdk.log.impl.LogcatAppender;
import com.brivovia.apmsdk.log.impl.NetworkAppender;
import com.brivovia.apmsdk.log.impl.OrUploadFilter;
import com.brivovia.apmsdk.log.impl.SerialLogFileUploader;
import com.brivovia.apmsdk.log.impl.SizeLimitFileUploadFilter;
import com.brivovia.apmsdk.log.impl.UploadFilter;
import com.brivovia.apmsdk.log.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志输出器提供器
 */
public class LogAppenderProvider {

	
	/**
	 * Rows are indexed by log level 0 to 8 and columns by upload level; a 1 allows upload. For
	 * example a WARN event (row 3) under upload level 1 reads 1 and is allowed, while INFO (row 2)
	 * is never allowed.
	 */
	private static final int[][] uploadMatrix = {
		// LEVEL:/0/1/2/3/4
		// 日志等级,上传等级和是否上传矩阵,1表示上传
		{ 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0 },
		{ 0, 1, 0, 1, 1 },
		{ 0, 1, 0, 1, 1 },
		{ 0, 0, 1, 1, 1 },
		{ 0, 1, 0, 1, 1 },
		{ 0, 1, 0, 1, 1 },
		{ 0, 0, 0, 0, 0 },
	};
	
	/**
	 * 判断日志是否上传
	 * @param logLevel
	 * @param uploadLevel
	 * @return
	 */
	static boolean isUploadAllowed(int logLevel, int uploadLevel) {
		// Both log level bounds are exclusive, so NO and ALL are rejected; the short-circuiting &&
		// stops before indexing the matrix whenever any bound check fails.
		boolean isOk = logLevel > LogLevel.NO && logLevel < LogLevel.ALL;
		isOk = isOk && uploadLevel >= LogUploadLevel.NO && uploadLevel <= LogUploadLevel.ALL;
		boolean isMatch = isOk && uploadMatrix[logLevel][uploadLevel] == 1;
		return isOk && isMatch;
	}

	public LogAppender get(LogContext context, LogEvent event) {
		LogAppender result = null;
		LogConfig config = context.getConfig();
		List<LogAppender> logAppenderList = new ArrayList<LogAppender>();

		// 添加LOGCAT输出
		LogcatAppender logcatAppender = new LogcatAppender();

		logAppenderList.add(logcatAppender);
		final int logLevel = event.getLogLevel();
		final int uploadLevel = config.getUploadLevel();

		// 如果是允许上传的日志
		if (isUploadAllowed(logLevel, uploadLevel) ) {

			// 如果是用户轨迹日志或者SYSTEM类型的日志
			if (event.getLogType() == LogType.ACTION || event.getLogType() == LogType.SYSTEM || event.getLogType() == LogType.FATAL || event.getLogType() == LogType.ANR) {
				
				String logFileName = LogUtil.generateLogFileName(event.getLogType());

				UploadFilter uploadFilter  = null;
				// 如果是动作，则采用条数限制
				if (event.getLogType() == LogType.ACTION || event.getLogType() == LogType.FATAL) {
					// ACTION and FATAL files use an item-count limit and SYSTEM and ANR files a
					// size limit, both read from the config at this moment.
					uploadFilter = new ItemCountLimitFileUploadFilter(
		                    config.getMaxLogCountOfActionLogFile());
				} 
				// 如果是ANR或者SYSTEM日志文件则采用大小判断
				else if (event.getLogType() == LogType.SYSTEM || event.getLogType() == LogType.ANR) {
					uploadFilter = new SizeLimitFileUploadFilter(config.getMaxLogFileSize());
				}

				if (uploadFilter != null) {

					// The type-specific filter is combined with a filter built from the event's
					// sendNow flag.
					CompositeUploadFilter cp = new OrUploadFilter()
							.of(new BooleanUploadFilter(event.isSendNow())).of(
									uploadFilter);

					// 每次新建文件输出器
					FileAppender fileAppender = new FileAppender();

					// Each call builds a new FileAppender, uploader and NetworkAppender; none of
					// them are shared between events.
					fileAppender.setEncoder(LogContext.M9_LOG_ENCODER);
					fileAppender.setUploadFilter(cp);

					// 使用串行方式进行上传
					fileAppender.setFileUploader(new SerialLogFileUploader(true));
					// 设置文件日志名
					fileAppender.setFileName(logFileName);

					// 日志的网络传输输出器
					NetworkAppender networkAppender = new NetworkAppender();
					networkAppender.setEncoder(LogContext.M9_LOG_ENCODER);

					fileAppender.setNetworkAppender(networkAppender);
					logAppenderList.add(fileAppender);
				}

			}

			// 如果是Mark日志
			else if (event.getLogType() == LogType.MARK) {
				NetworkAppender networkAppender = new NetworkAppender();
				networkAppender.setEncoder(LogContext.M9_LOG_ENCODER);

				logAppenderList.add(networkAppender);

			}

		}

		// The list always holds the logcat appender, so a result is always returned.
		if (logAppenderList.size() != 0) {
			// 如果只有一个输出
			if (logAppenderList.size() == 1) {
				result = logAppenderList.get(0);
			}
			else {
				result = new CompositeAppender(logAppenderList);
			}
		}
		
		return result;
	}
}
