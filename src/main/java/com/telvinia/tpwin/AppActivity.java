/*
 * Game activity on the Cocos2d-x base: it starts three SDK helpers after the base onCreate,
 * forwards activity results to TpSdk and permission results to PermissionsManager, and shuts IPSDK
 * down on destroy.
 */
package com.telvinia.tpwin;

import android.content.Intent;
import android.os.Bundle;

import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.telvinia.tpwin.sdk.IPSDK;
import com.telvinia.tpwin.sdk.TpSdk;
import com.telvinia.tpwin.utils.PlatAdapter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatAdapter.init(this);
        TpSdk.init(this);
        IPSDK.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TpSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw results to PermissionsManager, which SDKCore.initSDK uses for its
        // permission step; grantResults arrive in the same order as permissions.
        PermissionsManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // IPSDK is shut down before the base class destroys the activity.
        IPSDK.getInstance().onDestory();
        super.onDestroy();
    }
}
