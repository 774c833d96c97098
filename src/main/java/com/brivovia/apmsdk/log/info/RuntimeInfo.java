/*
 * Builds the runtime part of a log record from values read fresh at each call through
 * CommonVars.context and utility classes. The "device" section holds CPU, RAM and storage
 * readings, and the "net" section holds signal and connection state. A "trace" array from
 * OpInfo.dumpTrace is added only while TraceRecord.SEND is set. Several booleans and numbers are
 * stored as strings by concatenation with "".
 */
package com.brivovia.apmsdk.log.info;

import android.content.Context;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.NetWorkInfoUtil;
import com.brivovia.apmsdk.common.utils.OpInfo;
import com.brivovia.apmsdk.common.utils.RuntimeSystemUtils;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.common.utils.TraceRecord;

import org.json.JSONObject;

/**
 * 运行时信息
 */
public class RuntimeInfo {
	
	public static final int VERSION = 1;


	/**
	 * 获取系统运行资源信息
	 */
	protected JSONObject getDeviceRuntimeInfo() {
		JSONObject deviceObj = new JSONObject();
		try {
			// 系统
			deviceObj.put("cpu_rate", RuntimeSystemUtils.readCpuUsageRate());
			deviceObj.put("ram_free", RuntimeSystemUtils.getSysRamFreeMemSize(CommonVars.context));
			deviceObj.put("inmem", StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));// 内部存储
			// isSDCardAvaliable() is stored as the text "true" or "false", and "exmem" is written
			// after it either way.
			deviceObj.put("sdcard", StorageUtil.isSDCardAvaliable() + "");
			deviceObj.put("exmem", StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context))); // 外部存储
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceObj;
	}

	/**
	 * 获取网络信息
	 */
	protected JSONObject getNetworkInfo(Context mCtx) {
		JSONObject netObj = new JSONObject();
		try {
			// 网络
			netObj.put("rssi", NetWorkInfoUtil.getRssi(CommonVars.context) + ""); // 网络信号
			netObj.put("connected", NetWorkInfoUtil.isNetworkAvailableAndConnected(CommonVars.context) + ""); // 网络连接状态
			// Combines the stored CommonVars.NETWORK_TYPE with the current subtype name, e.g.
			// "mobile" and "LTE" give "mobile(LTE)".
			netObj.put("apn", CommonVars.NETWORK_TYPE + "(" + NetWorkInfoUtil.getSubTypeName(CommonVars.context) + ")"); // APN
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netObj;
	}

	/**
	 * format all the system info
	 */
	public JSONObject formatRuntimeInfo(Context mCtx) {
		JSONObject infoObj = new JSONObject();
		try {
			infoObj.put("ver", "" + VERSION); // 当前log格式版本
			infoObj.put("device", getDeviceRuntimeInfo()); // 获取系统运行资源信息
			infoObj.put("net", getNetworkInfo(mCtx)); // 获取网络信息
			
			// The flag is cleared only after dumpTrace and put both succeed. If either throws,
			// SEND stays true and the next call tries again; on success the trace goes into one
			// record only.
			if(TraceRecord.SEND){ // 需要trace
				infoObj.put("trace", OpInfo.dumpTrace()); // trace信息 JSONArray
				TraceRecord.SEND = false; // trace只附加一次
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoObj;
	}

}
