/*
 * Saves and reads string values in one private SharedPreferences file named by
 * SERVICE_MEM_FILE_NAME. Both methods are static synchronized, so a save and a read from different
 * threads run one after the other.
 */
package com.brivovia.apmsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 提供Android键值对存储方式
 */
public class SharePreferenceCustom {

	public static final String SERVICE_MEM_FILE_NAME = "serviceMemory";
	public static final String IS_SER_DES_NORMAL = "GlobalVars.isServiceDestroyNormal";
	public static final String FIRST_TIME_USED = "firstTimeUsed";
	public static final String FIRST_INSTALL_TIME = "firstInstallTime";
	public static final String ONLINE_UPDATE_TIME = "onlineUpdateTime";

	public static synchronized void saveUserdata(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SharePreferenceCustom.SERVICE_MEM_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a getUserdata call made afterwards sees
		// the new value.
		editor.commit();
	}
	
	public static synchronized String getUserdata(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SharePreferenceCustom.SERVICE_MEM_FILE_NAME, Context.MODE_PRIVATE);
		String ret = sp.getString(key, "");
		// A missing key and an empty stored value both come back as "", so callers never receive
		// null here.
		if (TextUtils.isEmpty(ret)) {
			return "";
		}
		return ret;
	}
}
