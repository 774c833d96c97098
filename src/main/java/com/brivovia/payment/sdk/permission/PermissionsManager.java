/*
 * Runs the runtime permission flow through a singleton manager. It snapshots all platform
 * permission names, then sorts the requested permissions into already granted, unknown, refused
 * for good (asked before, no rationale), and to be requested. It asks the system only for the last
 * group and later fans the system's answer out to weakly held PermissionsResultAction listeners.
 * requestedPermissions, pendingPermissions and the action list carry state from a request to its
 * onRequestPermissionsResult, so the host must forward that callback here. Result codes are 0
 * granted, -1 denied, -2 refused for good and -3 unknown permission.
 */
package com.brivovia.payment.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivovia.payment.face.anotation.NonNull;
import com.brivovia.payment.face.anotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 运行时权限申请
 PermissionsManager
 */
public class PermissionsManager {

    private static final String tag = PermissionsManager.class.getSimpleName();
    private static PermissionsManager instance = null;
    /**
     * Permissions already sent to the system and awaiting an answer; getPermissionsToRequest skips
     * them so they are not asked twice.
     */
    private final Set<String> pendingPermissions = new HashSet<String>(1);
    /**
     * Holds every constant in Manifest.permission, filled once in the constructor; a requested
     * name not found here is reported as -3.
     */
    private final Set<String> manifestPermissions = new HashSet<String>(1);
    /**
     * Holds the permissions of the latest Activity request; buildResultBundle reports one entry
     * for each name in this set.
     */
    private final Set<String> requestedPermissions   = new HashSet<String>(1);
    /**
     * Permissions this process has asked the system for; one asked before that still shows no
     * rationale was refused for good.
     */
    private final Set<String> askedPermissions = new HashSet<String>(1);
    /**
     * Listeners are held weakly, so one that nothing else references can be garbage-collected and
     * is then pruned from the list.
     */
    private final List<WeakReference<PermissionsResultAction>> actions = new ArrayList<WeakReference<PermissionsResultAction>>(1);
    public static final int ANDROID_M_API = 23;
    
    /**
     * 单例构建
     */
    public static PermissionsManager getInstance() {
        // The first call pays the cost of loading the Manifest.permission set through reflection.
        if(instance == null){
            instance = new PermissionsManager();
        }
        return instance;
    }


    private PermissionsManager() {
        loadManifestPermissions();
    }


    /**
     * Removes entries whose referent is the given listener or has been collected; passing null
     * therefore removes only the collected entries.
     */
    private synchronized void removeAction(@Nullable PermissionsResultAction listener) {
        Iterator<WeakReference<PermissionsResultAction>> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iterator.next();
            if(weakRef.get() == listener || weakRef.get() == null) {
                iterator.remove();
            }
        }

    }


    /**
     * A null listener is not stored.
     */
    private synchronized void addAction( @NonNull String[] permissions,@Nullable PermissionsResultAction listener) {
        if(listener != null) {
            this.actions.add(new WeakReference<PermissionsResultAction>(listener));
        }
    }




    @NonNull
    private synchronized String[] getManifestPermissions(@NonNull Activity activity) {
        // Returns every permission the app's manifest declares, or an empty array if the package
        // lookup fails.
        PackageInfo packageInfo = null;
        List<String> list = new ArrayList<String>(1);

        try {
            Log.d(tag, activity.getPackageName());
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "A problem occurred when retrieving permissions", e);
        }

        if(packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if(permissions != null) {
                for(String perm : permissions) {
                    Log.d(tag, "Manifest contained permission: " + perm);
                    list.add(perm);
                }
            }
        }

        return list.toArray(new String[list.size()]);
    }

    private Bundle buildResultBundle(PermissionsResultAction action) {
        // Maps each permission of the last request to its stored result string, using "-1" when
        // the listener never recorded one; for example, requesting {CAMERA, X} with only CAMERA
        // recorded as 0 gives CAMERA="0" and X="-1".
        Bundle bundle = new Bundle();
        Iterator<String> iterator = this.requestedPermissions.iterator();
        while(iterator.hasNext()) {
            String perm = iterator.next();
            String result = action.getResult(perm);

            if(result == null) {
                bundle.putString(perm, "-1");
            }else{
                bundle.putString(perm, result);
            }
        }

        return bundle;
    }




    private synchronized void loadManifestPermissions() {
        // getFields returns the public static String constants, and field.get ignores its argument
        // for static fields; if access fails, null is added to the set.
        Field[] fields = Manifest.permission.class.getFields();
        for(Field field : fields) {
            String permName = null;

            try {
                permName = (String)field.get(null);
            } catch (IllegalAccessException e) {
                Log.e(tag, "Could not access permission field", e);
            }

            this.manifestPermissions.add(permName);
        }

    }



    /**
     * Before API 23, permissions are granted at install time, so each one is only reported: -3 if
     * unknown, otherwise the current check result. Nothing is reported when there is no listener.
     */
    private void handleLegacyPermissions(@NonNull Activity activity, @NonNull String[] perms,@Nullable PermissionsResultAction action) {
        for(String perm : perms) {

            if(action != null) {
                if(!this.manifestPermissions.contains(perm)) {
                    action.onPermissionResult(perm, -3);
                }else if(ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    action.onPermissionResult(perm, PackageManager.PERMISSION_DENIED);
                }else{
                    action.onPermissionResult(perm, PackageManager.PERMISSION_GRANTED);
                }
            }
        }

    }




    public static boolean hasAllPermissions2(Context context, String... permissions) {
        // Below API 23, or when the app targets below 23, runtime checks are skipped and true is
        // returned; otherwise the first missing permission returns false.
        if(Build.VERSION.SDK_INT < ANDROID_M_API || context.getApplicationInfo().targetSdkVersion < ANDROID_M_API) {
            return true;
        }else{
            for(String perm : permissions) {
                boolean hasPerm = ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                if(!hasPerm) {
                    return false;
                }
            }

            return true;
        }
    }




    @NonNull
    private List<String> getPermissionsToRequest(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionsResultAction action) {
        // Sorts each permission. An unknown one reports -3 and a granted one reports 0. A missing
        // one that is not pending is returned for requesting the first time, and afterwards only
        // if the system would show a rationale; otherwise it reports -2. A missing permission that
        // is already pending gets no report.
        List<String> permList = new ArrayList<String>(permissions.length);
        for(String perm : permissions) {
            if(!this.manifestPermissions.contains(perm)) {
                if(action != null) {
                    action.onPermissionResult(perm, -3);
                }
            }else if(ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                if(!this.pendingPermissions.contains(perm)) {
                    if(ActivityCompat.shouldShowRationale(activity, perm) || this.askedPermissions.add(perm)) {
                        permList.add(perm);
                    }else if(action != null) {
                        action.onPermissionResult(perm, -2);
                    }
                }
            }else if(action != null) {
                action.onPermissionResult(perm, PackageManager.PERMISSION_GRANTED);
            }
        }

        return permList;
    }




    /**
     * Requests everything the manifest declares; a null activity does nothing.
     */
    public synchronized void requestPermissions(@Nullable Activity activity, @Nullable PermissionsResultAction listener) {
        if(activity != null){
            String[] manifestPermissions = this.getManifestPermissions(activity);
            this.requestPermissions(activity, manifestPermissions, listener);
        }
    }


    /**
     * 给定的权限申请，这种方式要注意的是，当提示不需要去请求权限的时候，按照返回值-2对应的内容，然后提示用户设置
     */
   public synchronized void requestPermissions(@Nullable Activity activity,@NonNull String[] permissions,@Nullable PermissionsResultAction listener) {
        if(activity != null){
            //清空所申请的权限
            this.requestedPermissions.clear();
            //待申请的权限
            this.pendingPermissions.clear();
            for(String permission : permissions) {
                if(!this.requestedPermissions.contains(permission)) {
                    this.requestedPermissions.add(permission);
                }
            }
            //保存回调
            this.addAction(permissions, listener);
            if(Build.VERSION.SDK_INT < ANDROID_M_API) {
                this.handleLegacyPermissions(activity, permissions, listener);
            }else{
                final List<String> permList = this.getPermissionsToRequest(activity, permissions, listener);
                // Nothing needs to be asked of the system, so onResults is posted to the main
                // looper. It is queued after the per-permission callbacks that
                // getPermissionsToRequest already posted, so a main-looper listener receives
                // onResults last.
                if(permList.isEmpty()) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        public void run() {
                            if(listener == null) {
                                return;
                            }
                            Bundle bundle = PermissionsManager.this.buildResultBundle(listener);
                            listener.onResults(bundle);
                        }
                    });
                    // The listener is dropped at once, because no system callback will follow.
                    this.removeAction(listener);
                }else{
                    String[] perms = permList.toArray(new String[permList.size()]);
                    this.pendingPermissions.addAll(permList);
                    // Request code 1 is fixed; the host must pass the matching result to
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity, perms, 1);
                }
            }

        }
    }



    /**
     * Unlike the Activity variant, this neither resets pendingPermissions nor calls onResults when
     * nothing needs requesting.
     */
    public synchronized void requestPermissions(@NonNull Fragment fragment, @NonNull String[] permissions,@Nullable PermissionsResultAction listener) {
        Activity activity = fragment.getActivity();
        if(activity != null) {
            this.requestedPermissions.clear();
            Collections.addAll(this.requestedPermissions, permissions);
            this.addAction(permissions, listener);
            if(Build.VERSION.SDK_INT < ANDROID_M_API) {
                this.handleLegacyPermissions(activity, permissions, listener);
            }else{
                List<String> permList = this.getPermissionsToRequest(activity, permissions, listener);
                if(permList.isEmpty()) {
                    this.removeAction(listener);
                }else{
                    String[] perms = permList.toArray(new String[permList.size()]);
                    this.pendingPermissions.addAll(permList);
                    fragment.requestPermissions(perms, 1);
                }
            }
        }

    }




    public synchronized void onRequestPermissionsResult(@NonNull  String[] permissions, @NonNull int[] results) {
        int length = permissions.length;
        // Only the length of the shorter array is walked, so mismatched arrays cannot cause an
        // index overrun.
        if(results.length < length) {
            length = results.length;
        }

        Iterator<WeakReference<PermissionsResultAction>> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iterator.next();
            PermissionsResultAction action = weakRef.get();

            // A collected listener is removed when it is first checked; with zero length the loop
            // never runs, so collected listeners stay until the final clear.
            for(int i = 0; i < length; ++i) {

                if(action == null) {
                    iterator.remove();
                    break;
                }
                action.onPermissionResult(permissions[i], results[i]);
            }
        }

        // Answered permissions stop being pending, so a later request may ask for them again.
        for(int i = 0; i < length; ++i) {
            this.pendingPermissions.remove(permissions[i]);
        }

        iterator = this.actions.iterator();

        while(iterator.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iterator.next();
            PermissionsResultAction result = weakRef.get();
            if(result != null) {
                Bundle bundle = this.buildResultBundle(result);
                result.onResults(bundle);
            }
        }

        // Every listener is dropped after one result, so each request needs its own listener.
        this.actions.clear();
    }



    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        int targetSdkVersion = context == null ? ANDROID_M_API : context.getApplicationInfo().targetSdkVersion;
        // Returns true below API 23 or for apps targeting below 23; otherwise it returns true if
        // the permission is granted or is not a known platform permission.
        return Build.VERSION.SDK_INT < ANDROID_M_API || targetSdkVersion < ANDROID_M_API || (context == null?false:ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED || !this.manifestPermissions.contains(permission));
    }




    public synchronized boolean hasAllPermissions(@Nullable Context context, @NonNull String[] permissions) {
        boolean hasAllPermissions = true;

        // A null context yields false. Below API 23 the loop is skipped and true is returned, and
        // an empty array also gives true.
        if(context == null) {
            hasAllPermissions = false;
        }else if(Build.VERSION.SDK_INT >= ANDROID_M_API && context.getApplicationInfo().targetSdkVersion >= ANDROID_M_API) {
            for(String perm : permissions) {
                hasAllPermissions &= this.hasPermission(context, perm);
            }
        }

        return hasAllPermissions;
    }
}
