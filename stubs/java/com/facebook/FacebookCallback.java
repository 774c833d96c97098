/*
 * Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only the members
 * the game calls, doing the plain local work described in README.md.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
