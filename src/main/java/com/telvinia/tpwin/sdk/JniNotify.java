/*
 * Hands results from Java callbacks to native game code. Each Notify method casts the given
 * Activity to Cocos2dxActivity and queues the matching native method with runOnGLThread, so the
 * native side runs on the engine's GL thread, not on the caller's thread.
 */
package com.telvinia.tpwin.sdk;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JniNotify {
    private static JniNotify mJniNotify;

    public static JniNotify getInstance() {
        if (mJniNotify == null) {
            mJniNotify = new JniNotify();
        }

        return mJniNotify;
    }

    /**
     * In the shown callers, code is 1 for success, -1 for cancel and 0 for error, with msg holding
     * "success", "cancel" or the error text.
     */
    public void LoginNotify(Activity context, final int code, final String msg) {
        Cocos2dxActivity activity = (Cocos2dxActivity) context;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLogin(code, msg);
            }
        });
    }

    public void QueryProductsNotify(Activity context, final String ret) {
        Cocos2dxActivity activity = (Cocos2dxActivity) context;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onQueryProducts(ret);
            }
        });
    }

    public void PurchaseNotify(Activity context, final String ret) {
        Cocos2dxActivity activity = (Cocos2dxActivity) context;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPurchase(ret);
            }
        });
    }

    /**
     * These are implemented in the native library, which must be loaded before they run, or the
     * call throws UnsatisfiedLinkError.
     */
    public native void onLogin(int code, String msg);
    public native void onQueryProducts(String ret);
    public native void onPurchase(String ret);
}
