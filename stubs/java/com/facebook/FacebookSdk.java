/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * the game calls, doing the plain local work described in README.md.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
