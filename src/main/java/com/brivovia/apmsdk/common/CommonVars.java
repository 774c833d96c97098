/*
 * Holds the SDK's process-wide settings and device details as mutable static fields, filled in by
 * initVars from a Context and a Bundle of start-up parameters. initVars first reads device and
 * system facts through the utility classes. It reads SIM and phone-number details only when
 * HAS_PHONE_PERMISSION is already true, then overwrites the Bundle-backed fields with the passed
 * values. Only the game-ID list is guarded by a lock, so callers should set the permission flag
 * before calling initVars and read these fields after it.
 */
package com.brivovia.apmsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.utils.APNUtil;
import com.brivovia.apmsdk.common.utils.DeviceInfoUtil;
import com.brivovia.apmsdk.common.utils.PackageUtil;
import com.brivovia.apmsdk.common.utils.PhoneInfoUtil;
import com.brivovia.apmsdk.common.utils.PhoneNumberUtil;
import com.brivovia.apmsdk.common.utils.SIMCardInfoUtil;
import com.brivovia.apmsdk.common.utils.SystemInfoUtil;
import com.brivovia.apmsdk.iface.SDKError;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommonVars {
	/**
	 * Business IDs. GAME_BIZ_ID defaults to BIZ_JY, and only BIZ_AP, compared case-insensitively,
	 * lets the gui_style parameter take effect in initVars.
	 */
	public static final String BIZ_JY = "JY";
	public static final String BIZ_FT = "FT";
	public static final String BIZ_PP = "PP";
	public static final String BIZ_AP = "AP";

    /**
     * 单一整合模式
     */
    public static final int MODE_SINGLE_INTEGRATION = 0;

    /**
     * 支持多款游戏的整合模式
     */
    public static final int MODE_MULTI_INTEGRATION = 1;

    /**
     * 默认的UI样式
     */
    public static final int GUI_STYLE_0 = 0;

    public static final int GUI_STYLE_1 = 1;

	/**
	 * Sent inside the version field of every HTTP DNS query built by RequestUCDNSAsyncTask.
	 */
	public static String SDK_VERSION = "3.1.0";

	/**
	 * SDK接入包版本号
	 */
	public static String GAME_SDK_VER = "";

	/**
	 * 会话ID
	 */
	public static String SESSION_ID = "";

	/**
	 * 业务票据
	 */
	public static String SERVICE_TICKET = "";

	/**
	 * 游戏业务ID
	 */
	public static String GAME_BIZ_ID = BIZ_JY;

	public static boolean debugMode = false;

	public static Context context = null;

	/**
	 * 终端类型
	 */
	public static String EQUIPMENT_MODEL;

	public static String EQUIPMENT_OS_NAME = "Android";

	/**
	 * 终端操作系统版本号
	 */
	public static String EQUIPMENT_OS;

	/**
	 * 渠道id
	 */
	public static String CHANNEL_ID = "";

	/**
	 * 私钥
	 */
	public static String PRIVATE_KEY = "";

	/**
	 * 公钥
	 */
	public static String PUBLIC_KEY = "";

	/**
	 * 原包名
	 */
	public static String ORIGINAL_PACKNAME = "";

	/**
	 * 游戏ID
	 */
	public static String GAME_ID = "";

    /**
     * Every game_id passed to initVars, kept once each in arrival order. initVars adds to it while
     * holding this list's lock, so two threads cannot both pass the contains check and insert the
     * same ID.
     */
    private static List<String> gameIds = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * 用户ID
	 */
	public static String USER_ID = "";

	/**
	 * 终端IMEI
	 */
	public static String EQUIPMENT_IMEI;

	/**
	 * SIM卡IMSI
	 */
	public static String PHONE_IMSI;


	public static String PHONE_NUMBER;

	/**
	 * SIM卡序列号
	 */
	public static String SIM_ICCID;

	/**
	 * 网络接入点名称
	 */
	public static String NETWORK_TYPE;

	/**
	 * MAC地址
	 */
	public static String EQUIPMENT_MAC;

    public static String GAME_SDK_CI = "";

	/**
	 * 当前sdk界面是否正在显示
	 */
	public static boolean SDK_ACTIVITY_IS_SHOW = false;

	/**
	 * 系统SDK版本号
	 */
	public static  String OS_SDK = "";

	/**
	 * 应用版本号
	 */
	public static String APP_VERSION_CODE;

	/**
	 * 运营商（联通/移动/电信）
	 */
	public static String SIM_OPERATOR;

	/**
	 * Parsed from the integration_mode string. An empty or non-numeric value falls back to
	 * MODE_SINGLE_INTEGRATION, while any other number is stored as given.
	 */
	public static int INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;

    /**
     * 页面样式
     */
    public static int GUI_STYLE = GUI_STYLE_0;

	public static String CTY = "";

	public static boolean HAS_STORAGE_PERMISSION = false;

	// 取得否有读写电话状态及识别码的权限
	// android.permission.READ_PHONE_STATE
	public static boolean HAS_PHONE_PERMISSION = false;

	public final static String PACKAGE_NAME_PREFIX = "com.brivovia.payment";

	/**
	 * Used as the default for debug_mode, so a Bundle without that key leaves debug mode off.
	 */
	public final static boolean release = false;

    /**
     * Needs CommonVars.context to be set already. The raw phone number is passed through
     * removePhoneCountryPrefix before it is kept.
     */
    private static void loadPhoneInfo() {

        EQUIPMENT_IMEI = DeviceInfoUtil.getIMEICode(CommonVars.context);

        PHONE_IMSI = DeviceInfoUtil.getIMSICode(CommonVars.context);

        SIM_ICCID = SIMCardInfoUtil.getSN(CommonVars.context);

        PHONE_NUMBER = SIMCardInfoUtil.getNativePhoneNumber(CommonVars.context);
        PHONE_NUMBER = PhoneNumberUtil.removePhoneCountryPrefix(PHONE_NUMBER);
    }

    private static void initDeviceInfo(Context context) {
        // Stored first because every utility call below, and loadPhoneInfo, read
        // CommonVars.context rather than the parameter.
        CommonVars.context = context;

        SIM_OPERATOR = PhoneInfoUtil.getOperator(CommonVars.context);

        EQUIPMENT_MAC = DeviceInfoUtil.getMACAddress(CommonVars.context);

        EQUIPMENT_MODEL = DeviceInfoUtil.getPhoneStyle(CommonVars.context);

        EQUIPMENT_OS = SystemInfoUtil.getSysVersion(CommonVars.context);

        NETWORK_TYPE = APNUtil.getApnName(CommonVars.context);

        OS_SDK = SystemInfoUtil.getSDKVersion(CommonVars.context);

        APP_VERSION_CODE = Integer.toString(PackageUtil.getPackageVersionCode(CommonVars.context));

        // Phone identifiers are read only when the permission flag was set beforehand. Any
        // Throwable from those reads is printed and swallowed, so the device fields above stay set
        // and initVars goes on.
        try{
            if(CommonVars.HAS_PHONE_PERMISSION) {
                loadPhoneInfo();
            }
        }catch(Throwable thr) {
            thr.printStackTrace();
        }
    }

	/**
	 * Device info is gathered before the Bundle is read, because the ORIGINAL_PACKNAME fallback
	 * uses the context stored by that step. String fields take bundle.getString directly, so a
	 * missing key leaves null rather than the empty-string defaults.
	 */
	public static SDKError initVars(Context context, Bundle bundle) {
        // 一、获取设备系统参数
        initDeviceInfo(context);

        // 二、获取传来的初始化参数
        debugMode = bundle.getBoolean("debug_mode", release);

        GAME_SDK_VER = bundle.getString("game_sdk_ver");

        CHANNEL_ID = bundle.getString("channel_id");

        synchronized(gameIds) {
            GAME_ID = bundle.getString("game_id");
            if(!gameIds.contains(GAME_ID)) {
                gameIds.add(GAME_ID);
            }
        }

        String integrationModeValue = bundle.getString("integration_mode");
        // For example, "1" gives MODE_MULTI_INTEGRATION, while "abc", an empty value or no key at
        // all gives MODE_SINGLE_INTEGRATION.
        if(!TextUtils.isEmpty(integrationModeValue)) {
            try {
                INTEGRATION_MODE = Integer.parseInt(integrationModeValue);
            }catch (NumberFormatException e) {
                INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
            }
        }else {
            INTEGRATION_MODE = MODE_SINGLE_INTEGRATION;
        }

        USER_ID = bundle.getString("user_id");

        SESSION_ID = bundle.getString("session_id");

        SERVICE_TICKET = bundle.getString("service_ticket");

        GAME_BIZ_ID = bundle.getString("biz_id");

        ORIGINAL_PACKNAME = bundle.getString("original_packname");
        // An empty or missing original_packname falls back to the running app's own package name.
        if(TextUtils.isEmpty(ORIGINAL_PACKNAME)) {
            ORIGINAL_PACKNAME = CommonVars.context.getPackageName();
        }

        String guiStyle = bundle.getString("gui_style");
        // The style is kept only when biz_id is "AP" in any case. For example, gui_style "1" with
        // biz_id "jy" still yields GUI_STYLE_0, as does a non-numeric style under "AP".
        if(!TextUtils.isEmpty(guiStyle) && BIZ_AP.equalsIgnoreCase(GAME_BIZ_ID)) {
            try {
                GUI_STYLE = Integer.parseInt(guiStyle);
            }catch (NumberFormatException e) {
                GUI_STYLE = GUI_STYLE_0;
            }
        }else {
            GUI_STYLE = GUI_STYLE_0;
        }
        return null;
    }
}
