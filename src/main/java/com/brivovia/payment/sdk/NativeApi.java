/*
 * Binds the native library's entry points for encoding, decoding, signing, verification,
 * initialization and message writing. It also computes where the packaged native library lives:
 * getLoadSDKPath picks an ABI-specific asset path, and getSoFullPath gives the app-private
 * destination of the .so file.
 */
package com.brivovia.payment.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * JNI调用加密库的接口
 *
 */
public class NativeApi {

	public static final String SDK_FILE_NAME = "libipsdk.sdk";
	public static final String SDK_FILE_PATH = "libipsdk";
	public static final String SO_FILE_NAME = "libipsdk.so";
	private static final String TAG = "NativeApi";
	
	// 这里只需要定义了一个函数映射，其他地方就可以直接使用了
	public static native byte[] encode(byte[] data);
	public static native byte[] decode(byte[] data);
	public static native byte[] m9encode(byte[] data);
	public static native byte[] m9decode(byte[] data);
	
	public static native String getVersion();

	public static native byte[] signData(int m_signAlgorithm, byte[] plainText,int keyType);

	public static native byte[] vaildData(int m_signAlgorithm, byte[] plainText,int keyType);
	
	public static native int Initialize(Context context, Bundle Options,
			AssetManager assetManager, String libPath);

	/**
	 * 写数据信息
	 */
	public static native int writeMessage(String extendKeep,String privateKeep,String secretKeep);
	
	public static String getLoadSDKPath() {
		// The armeabi folder is the default, and only arm64-v8a and x86 get their own path, so any
		// other ABI such as armeabi-v7a or x86_64 falls back to armeabi; for example, CPU_ABI
		// "arm64-v8a" gives libipsdk/arm64-v8a/libipsdk.sdk.
		String loadSoPath = SDK_FILE_PATH + File.separator + "armeabi" + File.separator + SDK_FILE_NAME;
		String cpuInfo = Build.CPU_ABI;
		if (!TextUtils.isEmpty(cpuInfo)) {
			cpuInfo = cpuInfo.trim();
			if (cpuInfo.equalsIgnoreCase("arm64-v8a")) {
				loadSoPath = SDK_FILE_PATH + File.separator + "arm64-v8a" + File.separator
						+ SDK_FILE_NAME;
			} else if (cpuInfo.equalsIgnoreCase("x86")) {
				loadSoPath = SDK_FILE_PATH + File.separator + "x86" + File.separator
						+ SDK_FILE_NAME;
			}
		}
		return loadSoPath;
	}
	
	/**
	 * 获取so文件的全路径
	 */
	public static String getSoFullPath(Context context) {
		// getDir with MODE_PRIVATE creates the private "libs" directory if needed, so the result is that
		// directory's absolute path plus libipsdk.so.
		String soPath = context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath()
				+ File.separator + SO_FILE_NAME;
		return soPath;
	}

}
