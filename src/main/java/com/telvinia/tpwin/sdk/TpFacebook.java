/*
 * Wraps Facebook login, logout and link sharing for the game. initFacebook runs lazily on the
 * first login or share and creates the CallbackManager that both the login and share callbacks
 * register with. The host Activity must forward onActivityResult here for those callbacks to fire.
 * Login reuses an unexpired current token, or else opens the login flow; either way it caches the
 * user id, name and token, and it reports the result to native code through JniNotify.LoginNotify.
 * init must be called first, because it sets pContext.
 */
package com.telvinia.tpwin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class TpFacebook {

    private static TpFacebook mTpFacebook;
    public static String TAG = "TP_FACEBOOK";
    /**
     * Set by init and used for every login, share and notify call.
     */
    private Activity pContext;

    /**
     * Checked by login and shareText so that the SDK and the login callback are set up only once
     * per instance.
     */
    private boolean isFacebookInited = false;
    /**
     * Stays null until initFacebook runs, which is why onActivityResult checks it.
     */
    private CallbackManager mCBMgr;
    // 用户名
    private String userName = "";
    // 用户ID
    private String userId   = "";
    private String accessToken = "";

    /**
     * Null until init runs.
     */
    public AppEventsLogger logger = null;

    public static TpFacebook getInstance() {
        if (mTpFacebook == null) {
            mTpFacebook = new TpFacebook();
        }
        
        return mTpFacebook;
    }

    public void init(Activity context) {
        pContext = context;
        AppEventsLogger.activateApp(context);
        logger = AppEventsLogger.newLogger(context);
    }

    public void initFacebook() {
        //初始化facebook sdk
        FacebookSdk.sdkInitialize(pContext);
        
        // On success the cached fields are read from the current token, not from loginResult.
        FacebookCallback<LoginResult> loginResultCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TpFacebook.TAG, "facebook login success");
                AccessToken at   = AccessToken.getCurrentAccessToken();
                userId      = at.getUserId();
                // profileName returns "" when no Profile is loaded yet, so the name may be empty
                // right after login.
                userName    = profileName();
                accessToken = at.getToken();
                Log.d(TpFacebook.TAG, "uid is: " + userId);
                JniNotify.getInstance().LoginNotify(pContext, 1, "success");
            }

            @Override
            public void onCancel() {
                Log.d(TpFacebook.TAG, "facebook login cancel");
                JniNotify.getInstance().LoginNotify(pContext, -1, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TpFacebook.TAG, "facebook login error, msg is:" + error.toString());
                JniNotify.getInstance().LoginNotify(pContext, 0, error.toString());
            }
        };
        
        mCBMgr = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCBMgr, loginResultCallback);
        isFacebookInited = true;
    }

    public void login(){
        Log.d(TAG, "tpsdk facebook login...");

        if (!this.isFacebookInited) {
            this.initFacebook();
        }

        //已经登陆过的处理
        boolean isLoggedIn = false;
        AccessToken at = AccessToken.getCurrentAccessToken();
        // Only a token that exists and has not expired counts as a login; an expired token falls
        // through to a fresh login.
        if (at != null && !at.isExpired()) {
            isLoggedIn = true;
        }

        if (isLoggedIn) {
            userId = at.getUserId();
            userName = profileName();
            accessToken = at.getToken();
            Log.d(TAG, "fast login. uid is: " + userId);
            JniNotify.getInstance().LoginNotify(pContext, 1, "success");
        } else {
            // The result arrives later through loginResultCallback, and only once onActivityResult
            // is forwarded.
            LoginManager.getInstance().logInWithReadPermissions(pContext, Arrays.asList("public_profile", "user_friends", "email"));   
        }
    }

    /**
     * Clears the cached values so the getters return "" afterwards; nothing is sent to native
     * code.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
        userId = "";
        userName = "";
        accessToken = "";
    }

    private static String profileName() {
        Profile profile = Profile.getCurrentProfile();
        return profile == null ? "" : profile.getName();
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
    
    /**
     * Before initFacebook has run there is no manager, and the call is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCBMgr != null) {
            mCBMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only url goes into the shared content; text is just logged.
     */
    public void shareText(String text, String url) {

        Log.d(TAG, "start to shareText, " + "text is: " + text + " url is: " + url);
        if (!this.isFacebookInited) {
            this.initFacebook();
        }
        final ShareDialog shareDialog = new ShareDialog(pContext);
        // Uses the same manager as login, so share results also need onActivityResult forwarded;
        // the callbacks report nothing to native code.
        shareDialog.registerCallback(mCBMgr, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // If the dialog cannot show link content, nothing is shown and nothing is reported.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The dialog is shown through runOnUiThread, so this method may be called from another
            // thread.
            pContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
                    shareDialog.show(linkContent);
                }
            });
        }
    }
}
