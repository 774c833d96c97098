/*
 * Base listener for permission results. onPermissionResult stores each result as a string and
 * posts the matching onGranted, onDenied or onForbidden call to the chosen looper, which is the
 * main looper by default. The manager reads the stored strings back through getResult to build the
 * Bundle for onResults.
 */
package com.brivovia.payment.sdk.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivovia.payment.face.anotation.CallSuper;
import com.brivovia.payment.face.anotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**

 权限申请
 回调，回调具体的权限请求的情况

 PermissionsResultAction
 */
public abstract class PermissionsResultAction {
    private static final String logTag = PermissionsResultAction.class.getSimpleName();
    private Looper looper = Looper.getMainLooper();
    /**
     * A ConcurrentHashMap is used because results are written under the instance lock but read by
     * getResult without it.
     */
    private Map<String, String> results = new ConcurrentHashMap<String, String>();




    /**
     * 构造函数
     */
    public PermissionsResultAction() {}

    public PermissionsResultAction(@NonNull Looper looper) {
        this.looper = looper;
    }





    @CallSuper
    private final synchronized boolean dispatchResult(@NonNull final String permission,final PermissionStatus status) {
        // Each call posts a new runnable, so callbacks arrive later on the looper's thread, in the
        // order the results were recorded.
        Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            public void run() {
                if(status == PermissionStatus.GRANTED) {
                    PermissionsResultAction.this.onGranted(permission);
                }else if(status == PermissionStatus.DENIED) {
                    PermissionsResultAction.this.onDenied(permission);
                }else if(status == PermissionStatus.FORBIDDEN) {
                    PermissionsResultAction.this.onForbidden(permission);
                }else if(PermissionsResultAction.this.onPermissionNotFound(permission)) {
                    PermissionsResultAction.this.onGranted(permission);
                }else{
                    PermissionsResultAction.this.onDenied(permission);
                }
            }
        });
        return true;
    }

    /**
     * Called when permissions have been requested.
     */
    public abstract void onResults(Bundle result);


    /**
     * Called when a permission has been granted by the user.
     */
    public abstract void onGranted(String permission);


    /**
     * 记录权限结果并分发
     */
    @CallSuper
    protected final synchronized boolean onPermissionResult(@NonNull String permission, int result) {

        // The latest result replaces any earlier one for the same permission.
        if(results.containsKey(permission)) {
            results.remove(permission);
        }
        results.put(permission, Integer.toString(result));
        // Result 0 maps to GRANTED, -2 to FORBIDDEN, and every other code, including -1 denied and
        // -3 unknown, to DENIED; for example, -3 calls onDenied, not onPermissionNotFound.
        return result == PackageManager.PERMISSION_GRANTED?this.dispatchResult(permission, PermissionStatus.GRANTED):(result == -2?this.dispatchResult(permission, PermissionStatus.FORBIDDEN):this.dispatchResult(permission, PermissionStatus.DENIED));
    }

    /**
     * Called when a permission has been denied by the user.
     */
    public abstract void onDenied(String permission);



    public abstract void onForbidden(String permission);


    /**
     * By default an unknown permission is treated as granted; returning false routes it to
     * onDenied instead.
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        Log.d(logTag, "Permission not found: " + permission);
        return true;
    }





    /**
     * Returns null when no result was recorded; buildResultBundle then writes "-1".
     */
    public String getResult(@NonNull String permission) {
        return this.results.containsKey(permission)?this.results.get(permission):null;
    }
}
