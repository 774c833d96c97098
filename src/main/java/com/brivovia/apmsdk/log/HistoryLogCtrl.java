/*
 * Manages log files already on disk across the internal and external log folders that LogContext
 * resolves. Listing gathers matching files from the internal folder first, then the external one,
 * and deletion, trimming and re-upload all work from that combined list. processHistoryLog deletes
 * the files one filter accepts before re-uploading those another filter accepts. checkLogCount
 * deletes the earliest-sorting files once the total exceeds the configured maximum. Uploads go
 * through the static uploader, which setLogFileUploader must set before any upload runs.
 */
package com.brivovia.apmsdk.log;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * History Log files controller.
 */
public class HistoryLogCtrl {

    /**
     * Shared by all callers; stays null until setLogFileUploader is called, and uploadHistoryLogs
     * dereferences it for each file it finds.
     */
    static LogFileUploader uploader;

    /**
     * 将文件名中第一个'_'之后的部分移到前面，用于排序
     */
    static String rotateNamePrefix(String name) {
    	// Null, empty and underscore-free names come back unchanged. For example sys_0042.log has
    	// its first '_' at index 3 and becomes 0042.log + sys = 0042.logsys, so the part after the
    	// underscore leads when names are sorted.
    	String result = name;
    	try {
		    if (!TextUtils.isEmpty(name)) {
		    	// 搜寻_字符的位置
		        int pos = name.indexOf('_');
		        if (-1 != pos) {
		        	result = name.substring(pos+1) + name.substring(0, pos);
		        }
		    }
    	} catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    	return result;
    }
    
    /**
     * 列出所有日志文件
     *
     * @param context
     * @param filter
     * @return 所有指定类型的日志文件
     */
    static List<File> listLogFiles(LogContext context, FileFilter filter) {
        String externalLogFolder = context.getExternalLogPath();
        String internalLogFolder = context.getInternalLogPath();

        List<File> fileCollection = new ArrayList<File>();

        // Internal files are added before external ones; a null folder path adds nothing rather
        // than failing, so the returned list is never null but may be empty.
        collectFilesInto(internalLogFolder, filter, fileCollection);
        collectFilesInto(externalLogFolder, filter, fileCollection);

        return fileCollection;
    }

    /**
     * 选择文件列表中最老的文件
     * 
     * @param list
     *            源文件列表
     * 
     * @param targetLength
     *            需要保留的文件数量
     * 
     * @return 最老的文件列表
     */
    static List<File> selectOldestFiles(
    		List<File> list ,
            int targetLength
            ) {
        // 将所有文件加入TreeMap并转置前缀字符串以便排序
        List<File> fileColl = new ArrayList<File>();
        // The TreeMap keeps keys in ascending string order. Two files whose rotated names match,
        // such as the same name in both folders, share one key and only the later one is kept, so
        // the map can hold fewer files than the list.
        Map<String, File> fileMap = new TreeMap<String, File>();
        String fileNamePrefix;
        for(File file : list) {
            fileNamePrefix = rotateNamePrefix(file.getName());
            if (null != fileNamePrefix){

                fileMap.put(fileNamePrefix, file);
            }
        }
        
        // 选取超出targetLength的最老的文件加入集合
        int addingLen = list.size() - targetLength;
        // addingLen is the surplus: 503 files with a target of 500 gives 3, so the first three
        // keys in sorted order are taken. The loop stops only when the count reaches exactly zero,
        // so callers pass a list longer than targetLength, as checkLogCount does.
        for (Map.Entry<String, File> ele : fileMap.entrySet()) {
            fileColl.add(ele.getValue());
            addingLen--;
            if (0 == addingLen) {
                break;
            }
        }
        return fileColl;
    }

    /**
     * 收集所有目标目录的所有符合条件文件列表
     * 
     * @param logDirPath
     *            目标目录路径
     * 
     * @param filter
     *            过滤器
     * 
     * @param fileCollection
     *            汇总目录的容器
     */
    static void collectFilesInto(
            String logDirPath,
            FileFilter filter,
            List<File> fileCollection
            ) {


        // 列出符合条件的文件并汇总到fileCollection
        File files[] = listFilesIn(logDirPath, filter);
        // listFilesIn returns null for a null path, a missing folder, a non-directory or a listing
        // error; each of those adds nothing.
        if (files != null) {
            for (File f : files) {
                fileCollection.add(f);
            }
        }
    }

    /**
     * 枚举目标日志目录中符合过滤器的文件
     * 
     * @param logDirPath
     *            日志目录
     * 
     * @param filter
     * 
     * @return 目标日志目录中符合过滤器的文件
     */
    static File[] listFilesIn(
            String logDirPath,
            FileFilter filter
            ) {

        File logDir = null;
        File result[] = null;

        try {

            // A null path makes the File constructor throw NullPointerException, which the catch
            // swallows along with any other failure, leaving result null. A null filter lists
            // every entry.
            logDir = new File(logDirPath);
            result = logDir.listFiles(filter);
        } catch (Throwable e) {

        }


        return result;
    }

    /**
     * 上传历史文件
     * 
     * @param context
     *            M9日志运行上下文
     * 
     * @param uploadFilter
     *            上传控制过滤器
     */
    private static void uploadHistoryLogs(
            LogContext context,
            FileFilter uploadFilter
            ) {

        {// 尝试上传已经存在的文件

            // Without a connected network nothing is uploaded and the files stay on disk
            // untouched.
            if (NetWorkInfoUtil.isNetworkAvailableAndConnected(context.getSystemProxy().getContext()) == false) {


            } else {
                // 找出所有待上传的文件
                List<File> fileCollection = listLogFiles(context, uploadFilter);
                
                // 上传这些文件
                if(fileCollection != null)
	                for (File file : fileCollection) {
	                	// Each file is handed to the uploader by absolute path, one after another,
	                	// in the internal-then-external order of the list.
	                	uploader.upload(file.getAbsolutePath());
	                }
            }
        }


    }

    /**
     * 判断日志文件是否超过了文件数量限制
     *
     * @param context
     */
    public static void checkLogCount(LogContext context) {

    	// 一次性全部加载到内存，如果需要加载全部。
        List<File> list = listLogFiles(context, null);

        // 有效性检查
        if (list == null || list.size() == 0) {

            // With no files in either folder there is nothing to trim.
            return;
        }

        // Read from preferences on every call, so a changed limit applies at the next check.
        int maxFileNumber = context.getConfig().getMaxFileNumber();
        
        // 如果文件数量超过限制则挑选出最老的额外文件并删除
        if (list.size() > maxFileNumber) {
        	// Only the surplus over maxFileNumber is selected. With the null filter the list also
        	// holds any subdirectories, which delete removes only when they are empty.
        	List<File> oldestFiles = selectOldestFiles(list, maxFileNumber);
        	for(File file : oldestFiles){
        		// The boolean result of delete is ignored, so a file that cannot be removed stays
        		// and is counted again at the next check.
        		file.delete();
        	}
        }
    }

    /**
     * 删除符合条件日志文件
     * 
     * @param context
     *            日志运行上下文
     * @param deleteFilter
     *            删除文件过滤器
     */
    public static void deleteLogs(
            LogContext context,
            FileFilter deleteFilter
            ) {
        // 准备删除日志
        List<File> fileCollection = listLogFiles(context, deleteFilter);

        // 删除符合条件的日志文件
        for (File file : fileCollection) {
        	// Failures are ignored here as well; the list is empty when neither folder exists.
        	file.delete();
        }

    }

    /**
     * 从磁盘中删除符合条件的日志并上传还没有完成的日志
     * 
     * @param context
     *            M9日志运行上下文
     * @param deleteFilter
     *            删除文件过滤器
     * @param uploadFilter
     *            上传文件过滤器
     */
    public static void processHistoryLog(
            LogContext context,
            FileFilter deleteFilter,
            FileFilter uploadFilter
            ) {
        // 删除所有满足删除条件的文件
        deleteLogs(context, deleteFilter);

        // 尝试重新上传已经存在的文件
        uploadHistoryLogs(context, uploadFilter);
    }

    public static void setLogFileUploader(LogFileUploader upload){

    	// Replaces the shared uploader for every later upload, including calls already waiting to
    	// run.
    	uploader = upload;
    }
}
