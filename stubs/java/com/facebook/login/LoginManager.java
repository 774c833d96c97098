/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * the game calls, doing the plain local work described in README.md.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * logInWithReadPermissions starts the login screen (ACTION_LOGIN) for a result. The screen
 * answers RESULT_OK with the user's id, name and token extras, or RESULT_CANCELED; the answer comes
 * back through CallbackManager.onActivityResult, sets the current token and profile and reaches
 * the registered callback. A token lives one hour.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_TOKEN = "access_token";
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;

    private static LoginManager instance;

    private Set<String> requestedPermissions = new HashSet<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                if (userId == null || token == null) {
                    callback.onError(new FacebookException("login answer carries no user id or token"));
                    return;
                }
                AccessToken accessToken = new AccessToken(token, userId,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_USER_NAME)));
                callback.onSuccess(new LoginResult(accessToken, requestedPermissions));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
