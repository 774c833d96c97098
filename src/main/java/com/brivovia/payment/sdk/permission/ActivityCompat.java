/*
 * Wraps permission calls that differ by API level. The check works on any version through
 * Context.checkPermission with this process's pid and uid. The request and rationale calls are
 * M-only and marked @TargetApi, so callers must guard them by SDK version.
 */
package com.brivovia.payment.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.brivovia.payment.face.anotation.NonNull;

/**
 方法抽取-处理版本兼容性
 ActivityCompat
 */
class ActivityCompat {

    public static int checkSelfPermission( @NonNull Context context, @NonNull  String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); callers compare
        // the result against PERMISSION_GRANTED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }



    @TargetApi(value = Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Lets an Activity that implements the validator check the request code before the system
        // request is made.
        if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
            ((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestCode(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }




    @TargetApi(value = Build.VERSION_CODES.M)
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }




    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestCode(int requestCode);
    }




}
