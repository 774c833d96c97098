/*
 * Builds the static part of a log record as one JSON object with the sections "ver", "device",
 * "sim", "config", "app" and "sdk". Each section comes from its own helper, which reads from the
 * passed LogContext.SystemProxy, Build fields, CommonVars.context and several utility classes.
 * Each helper has its own try/catch, so a failure cuts short only its own section. Keys put before
 * the exception stay, later keys in that section are missing, and the other sections are still
 * filled.
 */
package com.brivovia.apmsdk.log.info;

import android.os.Build;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.SharePreferenceCustom;
import com.brivovia.apmsdk.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.common.utils.MCCCode;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.common.utils.StorageUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.payment.sdk.NativeApi;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 基础公共数据
 */
public class BaseInfo {

	/**
	 * formatBaseInfo writes this as the string "1" under "ver", not as a number.
	 */
	public static final int VERSION = 1;

	/**
	 * 获取手机硬件基本信息
	 */
	protected JSONObject getDeviceInfo(LogContext.SystemProxy mSysProxy) {
		JSONObject deviceObj = new JSONObject();
		try {
			// 操作系统
			deviceObj.put("os", mSysProxy.getOSName());// 操作系统类型
			deviceObj.put("osver", mSysProxy.getOSVersion());// 操作系统版本

			// SDK_INT is turned into text by concatenation, so "api" holds a string, as "dpi" and
			// "opengl" below do.
			deviceObj.put("api", "" + Build.VERSION.SDK_INT); // API LEVEL

			// 手机屏幕
			deviceObj.put("screen", DeviceInfoUtil.getScreenPixels(CommonVars.context));// 屏幕分辨率

			// 手机硬件
			deviceObj.put("ram", StorageUtil.getRamSize());// 运行内存
			// Storage sizes go in as the strings StorageUtil.formatSize returns, not as raw
			// numbers.
			deviceObj.put("inmem", StorageUtil.formatSize(StorageUtil.getInternalStorageAvaliableSize(CommonVars.context)));// 内部存储
			deviceObj.put("exmem", StorageUtil.formatSize(StorageUtil.getExternalStorageAvaliableSize(CommonVars.context)));// 外部存储

			deviceObj.put("model", Build.MODEL);// 型号
			deviceObj.put("manufacturer", Build.MANUFACTURER);// 厂商
			deviceObj.put("product", Build.PRODUCT);// 工程代号
			deviceObj.put("device", Build.DEVICE);// 开发代号

			deviceObj.put("imei", mSysProxy.getIMEI());// IMEI
			deviceObj.put("mac", mSysProxy.getMac());// MAC
			deviceObj.put("display", Build.DISPLAY); // 版本显示
			deviceObj.put("brand", Build.BRAND); // 品牌
			// Build.CPU_ABI and CPU_ABI2 report at most two ABIs, so a device listing more in
			// Build.SUPPORTED_ABIS has the rest left out.
			deviceObj.put("abi", Build.CPU_ABI); // main cpu abi
			deviceObj.put("abi2", Build.CPU_ABI2); // second cpu abi
			deviceObj.put("dpi", "" + DeviceInfoUtil.getScreenDpi(CommonVars.context)); // DPI
			deviceObj.put("opengl", "" + DeviceInfoUtil.getOpenGlEsVersion(CommonVars.context));// gl es version
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceObj;
	}

	/**
	 * 获取手机运营商基本信息
	 */
	protected JSONObject getSimInfo(LogContext.SystemProxy mSysProxy) {
		JSONObject simObj = new JSONObject();
		try {
			// 运营商
			simObj.put("phone", mSysProxy.getPhoneNumber());// 电话号码
			simObj.put("imsi", mSysProxy.getIMSI());// IMSI
			simObj.put("iccid", mSysProxy.getICCID());// ICCID
			simObj.put("simoper", mSysProxy.getSimOperator());// SIM Operator
			// The MCC lookup runs only when the operator string has at least three characters,
			// e.g. "12345" gives substring "123" and mcc 123. A non-numeric prefix throws
			// NumberFormatException and a null operator throws NullPointerException. Either is
			// absorbed by the catch below, with "phone" to "simoper" already set where they were
			// reached, and no "countryiso".
			if (mSysProxy.getSimOperator().length() >= 3) {
				/**
				 * 提取Mobile Country Code
				 */
				int mcc = Integer.valueOf(mSysProxy.getSimOperator().substring(0, 3));
				simObj.put("countryiso", MCCCode.array.get(mcc));// MCC ISO_3166_code
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simObj;
	}

	/**
	 * 获取应用程序软件基本信息
	 */
	protected JSONObject getAppInfo(LogContext.SystemProxy mSysProxy) {
		JSONObject appobj = new JSONObject();
		try {
			appobj.put("ci", mSysProxy.getSDKCI());
			appobj.put("biz_id", mSysProxy.getBizId());
			appobj.put("appid", mSysProxy.getGameId());
			appobj.put("gamesdkver", mSysProxy.getGameSDKVersion()); // Game SDK Version

			// The package name is read once and reused as the argument for the version-name
			// lookup.
			String pkgName = PackageUtil.getPkgName(mSysProxy.getContext());
			appobj.put("pkgname", pkgName);// 包名
			appobj.put("verName", PackageUtil.getPackageVersionName(mSysProxy.getContext(), pkgName));
			appobj.put("chid", mSysProxy.getChannelId());// 渠道号
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appobj;
	}

	/**
	 * 获取SDK基本信息
	 */
	protected JSONObject getSdkInfo(LogContext.SystemProxy mSysProxy) {
		JSONObject sdkObj = new JSONObject();
		try {
			// sdk
			sdkObj.put("shell", FileUtil.getVersionFromAssetsFile(CommonVars.context));
			sdkObj.put("sdkver", CommonVars.SDK_VERSION);
			sdkObj.put("sover", NativeApi.getVersion());
			// Both timestamps are copied unchanged from SharePreferenceCustom under
			// FIRST_TIME_USED and ONLINE_UPDATE_TIME.
			sdkObj.put("first_used_t", SharePreferenceCustom.getUserdata(CommonVars.context, SharePreferenceCustom.FIRST_TIME_USED));
			sdkObj.put("upgrade_t", SharePreferenceCustom.getUserdata(CommonVars.context, SharePreferenceCustom.ONLINE_UPDATE_TIME));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkObj;
	}

	/**
	 * 获取系统配置信息
	 */
	protected JSONObject getConfigInfo(LogContext.SystemProxy mSysProxy) {
		JSONObject configObj = new JSONObject();
		try {
			// The default Locale and TimeZone are read at each call. The language is a display
			// name shown in the default locale, the country is its code, and the time zone is the
			// short non-daylight name, e.g. "GMT+08:00".
			configObj.put("language", Locale.getDefault().getDisplayLanguage());
			configObj.put("country", Locale.getDefault().getCountry());
			configObj.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configObj;
	}

	/**
	 * format all the system info
	 */
	public JSONObject formatBaseInfo(LogContext.SystemProxy mSysProxy) {
		// Sections are added in a fixed order. Each helper swallows its own errors and returns a
		// possibly partial object, so this catch only sees failures of these put calls.
		JSONObject infoObj = new JSONObject();
		try {
			infoObj.put("ver", "" + VERSION); // 当前log格式版本

			infoObj.put("device", getDeviceInfo(mSysProxy)); // 获取手机硬件基本信息

			infoObj.put("sim", getSimInfo(mSysProxy)); // 获取手机运营商基本信息

			infoObj.put("config", getConfigInfo(mSysProxy)); // 获取系统配置信息

			infoObj.put("app", getAppInfo(mSysProxy)); // 获取应用程序软件基本信息

			infoObj.put("sdk", getSdkInfo(mSysProxy)); // 获取SDK基本信息
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoObj;
	}

}
