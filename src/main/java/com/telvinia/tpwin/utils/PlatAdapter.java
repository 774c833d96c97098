/*
 * Gives native code static access to device services through one stored Activity. init must run
 * first: it stores the Activity and fills a LocalInfo with the model, subscriber id, device id and
 * app version. It turns a null model, imsi or imei into an empty string, while version may stay
 * null. shake and openURL then use the stored Activity; openURL checks that it is set, but shake
 * does not.
 */
package com.telvinia.tpwin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PlatAdapter {

    public static Activity m_context;
    public static String TAG = "JAVA_PLATADAPER";
    /**
     * Null until init runs; getLocalInfo returns it as is.
     */
    public static LocalInfo m_localinfo;

    public static void init(Activity context) {
        m_context = context;
        
        m_localinfo = new LocalInfo();
        m_localinfo.model = Build.MODEL;
        // Telephony reads can throw, e.g. a SecurityException without phone-state permission; the
        // error is printed, and the fields left null are turned into "" below.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            m_localinfo.imsi = tm.getSubscriberId();
            m_localinfo.imei = tm.getDeviceId();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the package lookup fails, version stays null, since it is not defaulted below.
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            m_localinfo.version    =  packageInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (m_localinfo.imsi == null) {
            m_localinfo.imsi = "";
        }

        if (m_localinfo.imei == null) {
            m_localinfo.imei = "";
        }
        
        if (m_localinfo.model == null) {
            m_localinfo.model = "";
        }

        Log.d(TAG, "imsi is: " + m_localinfo.imsi);
        Log.d(TAG, "imei is: " + m_localinfo.imei);
        Log.d(TAG, "model is: " + m_localinfo.model);
        Log.d(TAG, "version is: " + m_localinfo.version);

    }

    public static LocalInfo getLocalInfo() {
        Log.d(TAG, "call java getLocalInfo");

        return m_localinfo;
    }

    public static void shake() {
        // Vibrates for 200 ms; this throws NullPointerException if init has not run.
        Vibrator vibrator = (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * A url that no app can open still makes startActivity throw ActivityNotFoundException.
     */
    public static void openURL(String url) {
        if (m_context == null) {
            Log.e(TAG, "there is no context");
            return;
        }

        Uri uri = Uri.parse(url);
        Intent it  = new Intent(Intent.ACTION_VIEW, uri);
        m_context.startActivity(it);
    }
}
