/*
 * Writes, counts, reads and uploads log files made of length-prefixed records. Each record is a
 * 4-byte big-endian int giving its byte length, followed by that many UTF-8 bytes. File names
 * carry the log type as a prefix ("sys", "stat", "fatal", "anr", "mark") and a date, and
 * generateLogFileName, generateUploadingLogFileName, getDateFromFileName and createFormatter all
 * rely on that "type_date_..." layout. An upload reads every record of a file into a JSONArray and
 * formats it with the formatter picked by the file name. It then posts the result to
 * Prefs.LOG_SERVER with a UCDNS IP fallback, and deletes the file after a successful post when
 * asked.
 */
package com.brivovia.apmsdk.log.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.security.StreamUtil;
import com.brivovia.apmsdk.common.utils.DateUtil;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogFormatter;
import com.brivovia.apmsdk.log.LogType;
import com.brivovia.apmsdk.log.impl.ANRLogFormatter;
import com.brivovia.apmsdk.log.impl.ActionLogFormatter;
import com.brivovia.apmsdk.log.impl.FatalLogFormatter;
import com.brivovia.apmsdk.log.impl.SystemLogFormatter;
import com.brivovia.payment.face.Prefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 生成一行行的Log，被写入到文件中, <b>不要改动我，很危险!数据格式保存如下：</b> <br>
 * <code>每条记录 = 4个字节的有效数据长度(int) + UTF-8编码的内容(byte[])</code>
 * 
 */
public class LogUtil {

	/**
	 * 系统运行信息标志
	 */
	public static final String SYS_FILE_NAME_SUFFIX = "sys";
	/**
	 * 用户操作记录标志
	 */
	public static final String ACTION_FILE_NAME_SUFFIX = "stat";
	/**
	 * fatal exception crash log
	 */
	public static final String FATAL_FILE_NAME_SUFFIX = "fatal";
	public static final String ANR_FILE_NAME_SUFFIX = "anr";
	
	/**
	 * Unlike the other four prefixes, "mark" has no branch in createFormatter.
	 */
	public static final String MARK_FILE_NAME_SUFFIX = "mark";

	/**
	 * 待上传的log文件名标志( 类似sys_20120930120000_log_upload1 )
	 */
	public static final String UPLOAD_FILE_NAME_SUFFIX = "_upload";

	private final static String TAG = "LogUtil";

	/**
	 * 按指定格式生成时间字符串。格式：yyyyMMddHHmmss
	 */
	static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";
	/**
	 * 按指定格式生成时间字符串。格式：yyyyMMdd
	 */
	static final String DATE_PATTERN = "yyyyMMdd";

	/**
	 * 最大递增计数
	 */
	static final int MAX_SEQUENCE = 1 << 30;
	/**
	 * #{@link LogUtil#DATE_TIME_PATTERN} 转换成字符串的长度
	 */
	static final int DATE_TIME_PATTERN_LENGTH = DATE_TIME_PATTERN.length();
	/**
	 * #{@link LogUtil#DATE_PATTERN} 转换成字符串的长度
	 */
	static final int DATE_PATTERN_LENGTH = DATE_PATTERN.length();

	/**
	 * A static counter behind the "_uploadN" suffix. It starts at 0 when the class loads, so the
	 * first upload name gets "_upload1".
	 */
	private static int sequence = 0;

	private static int nextSequence() {
		sequence++;
		// After 1073741824 (1 << 30) is returned, the next increment gives 1073741825, which
		// exceeds the limit, so 0 is returned; 0 appears only after such a wrap.
		if (sequence > MAX_SEQUENCE) {
			sequence = 0;
		}
		return sequence;
	}

	private static LogFormatter createFormatter(String text) {
		LogFormatter formatter = null;
		// Only the last path segment is checked, so directory names do not affect the choice, and
		// no prefix is a prefix of another, so branch order does not matter.
		String[] parts = text.split(File.separator);
		if (parts != null && parts.length > 0) {
			String name = parts[parts.length - 1];
			if (name.startsWith(SYS_FILE_NAME_SUFFIX)) {
				formatter = new SystemLogFormatter();
			} else if (name.startsWith(ACTION_FILE_NAME_SUFFIX)) {
				formatter = new ActionLogFormatter();
			} else if (name.startsWith(FATAL_FILE_NAME_SUFFIX)) {
				formatter = new FatalLogFormatter();
			} else if (name.startsWith(ANR_FILE_NAME_SUFFIX)) {
				formatter = new ANRLogFormatter();
			}
		}
		// Null for any other name, such as "mark_..." files. uploadLogFile then ends in its
		// Throwable branch and returns false without deleting the file.
		return formatter;
	}

	private static String formatLog(String file, JSONArray array) throws JSONException {
		LogFormatter formatter = createFormatter(file);
		// The formatter gets the LogContext singleton and all records at once, and a JSONException
		// from it makes uploadLogFile delete the file.
		return formatter.format(LogContext.getInstance(), array);
	}

	/**
	 * 按指定格式"yyyy-MM-dd HH:mm:ss"格式生成时间字符串。
	 * 
	 * @param dateTime
	 *            指定日期时间
	 * @return 指定格式日期时间字符串
	 */
	public static String formatDate(Date dateTime) {
		return DateUtil.format(dateTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 生成指定格式时间字符串
	 */
	public static String formatDate(Date dateTime, String pattern) {
		return DateUtil.format(dateTime, pattern);
	}

	/**
	 * 创建并设置Log文件名。
	 * 
	 * @return 创建后的文件名
	 */
	public static String generateLogFileName(int logType) {
		String typeName = "";
		switch (logType) {
		case LogType.SYSTEM:
			typeName = SYS_FILE_NAME_SUFFIX;
			break;
		case LogType.ACTION:
			typeName = ACTION_FILE_NAME_SUFFIX;
			break;
		case LogType.MARK:
			typeName = MARK_FILE_NAME_SUFFIX;
			break;
		case LogType.FATAL:
			typeName = FATAL_FILE_NAME_SUFFIX;
			break;
		case LogType.ANR:
			typeName = ANR_FILE_NAME_SUFFIX;
			break;
		default:
			break;
		}
		// LogType.SYSTEM gives "sys_" + today's yyyyMMdd + "_log". An unknown type leaves typeName
		// empty, so the name starts with "_" and createFormatter will not match it.
		return typeName + "_" + formatDate(new Date(), DATE_PATTERN) + "_log";
	}

	/**
	 * 创建用于上传的Log文件名。文件名中的8位日期替换为当前时间(yyyyMMddHHmmss)，并追加_upload及递增序号<br>
	 * 比如原来： sys_20120930_log，创建后生成sys_20120930120000_log_upload1,
	 * sys_20120930120000_log_upload2等文件名
	 * 
	 * @return 创建后的文件名
	 */
	public static String generateUploadingLogFileName(String fileName) {
		// 只替换文件名中的日期，目录中的数字保持不变
		int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;
		// Every run of eight digits in the name part becomes the 14-digit current time, then
		// "_upload" and the next sequence are appended. For example, "sys_yyyyMMdd_log" becomes
		// "sys_yyyyMMddHHmmss_log_upload7". With no separator, lastIndexOf gives -1 and the whole
		// string is treated as the name.
		return fileName.substring(0, nameStart)
				+ fileName.substring(nameStart).replaceAll("[0-9]{8}", formatDate(new Date(), DATE_TIME_PATTERN))
				+ UPLOAD_FILE_NAME_SUFFIX + nextSequence();
	}

	/**
	 * @param fileName
	 *            Name of the file.
	 * @return the Date(yyyyMMddHHmmss)
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromFileName(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}

		// The second "_" token is taken, so "sys_yyyyMMdd_log" yields 8 characters and
		// "sys_yyyyMMddHHmmss_log_upload3" yields 14. A full path is split too, so it must hold no
		// "_" before the type prefix.
		String[] parts = fileName.split("_");
		if (parts == null || parts.length < 2) {
			return null;
		}
		String dateTime = parts[1];

		int dateLength = 0;
		String format = null;

		if (dateTime.length() == DATE_TIME_PATTERN_LENGTH) {
			dateLength = DATE_TIME_PATTERN_LENGTH;
			format = DATE_TIME_PATTERN;
		} else if (dateTime.length() == DATE_PATTERN_LENGTH) {
			dateLength = DATE_PATTERN_LENGTH;
			format = DATE_PATTERN;
		}
		// Any other token length returns null without parsing.
		if (dateLength <= 0 || TextUtils.isEmpty(format)) {
			return null;
		}

		Date date = null;
		try {
			// A parse failure is printed and null is returned, as for a malformed name.
			date = DateUtil.parse(dateTime.substring(0, dateLength), format);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 统计log条数
	 * 
	 * @param is
	 *            log所在的数据流
	 * @return log条数
	 */
	public static int getLogCount(InputStream is) {
		int count = 0;
		DataInputStream dai = null;
		try {
			dai = new DataInputStream(is);
			// The loop ends when available() reports no bytes left. Each record costs a 4-byte
			// readInt plus a skip of its stated length, so records of 10 and 3 bytes (21 bytes in
			// all) count 2. A truncated last record is still counted, an exception returns the
			// count so far, and the stream passed in is handed to StreamUtil.close either way.
			while (dai.available() > 0) {
				int recordSize = dai.readInt();
				// 遍历
				dai.skipBytes(recordSize);
				count++;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(dai);
		}
		return count;
	}

	/**
	 * 统计log条数
	 * 
	 * @param fileName
	 *            log所在的文件路径
	 * @return log条数
	 */
	public static int getLogCount(String fileName) {
		int count = 0;
		try {
			// A missing or unreadable file gives 0, the same as an empty one.
			count = getLogCount(new FileInputStream(fileName));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 读取所有的Log
	 * 
	 * @param is
	 *            Log所在的数据流
	 * @return 包含log记录的JSONArray
	 */
	public static JSONArray readLog(InputStream is) {
		JSONArray logs = new JSONArray();
		DataInputStream dai = null;
		try {
			dai = new DataInputStream(is);
			// Records are appended in file order as strings, not parsed. A short read is only
			// logged, and the whole buffer is still decoded. An exception stops reading and
			// returns the records read so far.
			while (dai.available() > 0) {
				int recordSize = dai.readInt();
				byte[] recordBytes = new byte[recordSize];
				int actualReadSize = dai.read(recordBytes);
				if (actualReadSize != recordSize) {
					Log.w(TAG, "read log error");
				}
				String record = new String(recordBytes, "UTF-8");
				logs.put(logs.length(), record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.close(dai);
		}
		return logs;
	}

	/**
	 * 上传之前格式化log记录， 并上传
	 * 
	 * @param fileName
	 *            待上传的文件
	 * @return true :处理完成 false:读取或格式化失败
	 */
	public static boolean uploadLogFile(String fileName, boolean deleteWhenComplete) {
		File uploadingFile = null;
		FileInputStream fis = null;
		try {
			uploadingFile = new File(fileName);
			if (!uploadingFile.exists()) {
				// A missing file counts as handled and returns true.
				return true;
			}
			fis = new FileInputStream(uploadingFile);
			// The whole file is read and formatted into one string before any network call. Empty
			// output skips the upload, keeps the file and still returns true.
			String logs = formatLog(fileName, readLog(fis));
			if (!TextUtils.isEmpty(logs)) {
				// 只有本次上传成功才删除文件，上次的结果不算
				boolean uploaded = false;
				String hostName = UCDNSHelper.getHostName(Prefs.LOG_SERVER);
				
				// An empty result here means no cached address, so the first post goes to the host
				// name.
				String url= UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER);
                
                // On ClientProtocolException or IOException, an IP for the server host is
                // requested through UCDNS and the post is retried below. Other exceptions, or a
                // successful first post, leave url empty, so the retry block is skipped. Each
                // result is also stored in LogContext.sIsUploadSuccess.
                if(TextUtils.isEmpty(url)){//未缓存该ip
                    try {
                        uploaded = LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(Prefs.LOG_SERVER, logs);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        url = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));
                    } catch (IOException e) {
                        e.printStackTrace();
                        url = UCDNSHelper.requestUCDNSForIP(UCDNSHelper.getHostName(Prefs.LOG_SERVER));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                if(!TextUtils.isEmpty(url)){//已有缓存地址或解析到IP时，用IP地址重新上传
                    // A bare IP is substituted into LOG_SERVER to make a full URL, while any other
                    // non-empty value is posted as it is.
                    if(UCDNSHelper.isIP(url)){
                        url = UCDNSHelper.replaceHostURLToIpURL(Prefs.LOG_SERVER, url);
                    }
                    
                    if(!TextUtils.isEmpty(url)){
                        try {
                            uploaded = LogContext.sIsUploadSuccess = LogUploadUtil.postLogToRemoteServerByBatch(url, logs);
                        } catch (ClientProtocolException e) {
                            // On a failed post, the host of the IP URL is marked unused in
                            // UCDNSHelper's cache under the original hostName.
                            UCDNSHelper.setUnusedIPFromCacheByHostName(hostName, UCDNSHelper.getHostName(url));
                            e.printStackTrace();
                        } catch (IOException e) {
                            UCDNSHelper.setUnusedIPFromCacheByHostName(hostName, UCDNSHelper.getHostName(url));
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
				
				// uploaded reflects only this call's posts. With deleteWhenComplete false, the
				// file is kept even after success.
				if (uploaded && deleteWhenComplete) {
					uploadingFile.delete();
				}
			}
			return true;
		} catch (JSONException e) { // 格式化失败，删除该文件
			uploadingFile.delete();
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "upload failed:" + e.toString());
			return false;
		} finally {
			StreamUtil.close(fis);
		}
	}

	/**
	 * @param record
	 *            format:json string(key-value pare)
	 * @param os
	 *            写入的目标流
	 * @return true:写入成功 false：写入失败
	 */
	public static boolean writeLog(OutputStream os, String record) {
		boolean success = true; // 返回值
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(os);
			// 先写入记录长度,后内容
			dos.writeInt(record.getBytes("UTF-8").length);
			dos.write(record.getBytes("UTF-8"));
		} catch (Throwable th) {
			th.printStackTrace();
			success = false;
		} finally {
			StreamUtil.close(dos);
		}
		return success;
	}

	/**
	 * @param fileName
	 *            追加写入的文件路径
	 * @param record
	 *            format:json string(key-value pare)
	 * @return true:写入成功 false：写入失败
	 */
	public static boolean writeLog(String fileName, String record) {
		boolean success = false; // 返回值
		try {
			boolean isCreate = true;
			File file = new File(fileName);
			// Only missing parent directories are created here, and FileOutputStream in append
			// mode creates the file or adds to its end. A null parent or a failed mkdirs writes
			// nothing and returns false.
			if (!file.exists()) {
				// create new file
				File parentFile = file.getParentFile();
				if (parentFile == null) {
					isCreate = false;
					Log.e(TAG, "getParentFile result in null, path:" + fileName);
				} else if (!parentFile.exists()) {
					isCreate = parentFile.mkdirs();
					if (!isCreate) {
						Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + fileName + " failed!");
					}
				}
			}
			if (isCreate) {
				// The result of the stream overload is returned, and an exception while opening
				// the file leaves success false.
				success = writeLog(new FileOutputStream(fileName, true), record);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return success;
	}

}
