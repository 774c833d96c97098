/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * the game calls, doing the plain local work described in README.md.
 */
package com.facebook;

import java.util.Date;

/**
 * The signed-in user's token; the current one is set by a login and cleared by logOut.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
