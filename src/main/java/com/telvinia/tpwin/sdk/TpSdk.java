/*
 * Static entry points the native game calls. Login, the profile getters and Facebook sharing go to
 * TpFacebook, while product query, purchase and consume go to IPSDK. init must run first with the
 * game Activity, because login and shareText use the stored Activity.
 */
package com.telvinia.tpwin.sdk;

import android.app.Activity;
import android.content.Intent;

public class TpSdk {
    /**
     * Set by init; login and shareText dereference it, so before init they throw
     * NullPointerException.
     */
    private static Activity mContext;
    
    public static void init(Activity context) {
        mContext = context;
        TpFacebook.getInstance().init(context);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TpFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login runs on the UI thread, and its result reaches native code later through LoginNotify,
     * not as a return value.
     */
    public static void login() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TpFacebook.getInstance().login();
            }
        });
    }

    public static void logout() {
        TpFacebook.getInstance().logout();
    }
    
    public static String getUserName() {
        return TpFacebook.getInstance().getUserName();
    }

    public static String getUserId() {
        return TpFacebook.getInstance().getUserId();
    }

    public static String getAccessToken() {
        return TpFacebook.getInstance().getAccessToken();
    }

    public static void queryProducts(String products) {
        IPSDK.getInstance().queryProducts(products);
    }

    /**
     * Only productId and extra are handed to IPSDK.purchase.
     */
    public static void purchase(String productId, float price, String extra) {
        IPSDK.getInstance().purchase(productId, extra);
    }

    public static void consume(String productId) {
        IPSDK.getInstance().consume(productId);
    }

    public static void shareText(int platform, String text, String url) {
        switch (platform) {
            case 1:
            case 2: {                
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                sendIntent.setType("text/plain");
                // platform 2 shares through WhatsApp, platform 1 through the system chooser
                if (platform == 2)
                    sendIntent.setPackage("com.whatsapp");
                // startActivity throws ActivityNotFoundException if no app handles the intent,
                // e.g. platform 2 when the targeted package is not installed.
                mContext.startActivity(sendIntent);
                break;
            }

            case 3: {
                TpFacebook.getInstance().shareText(text, url);
                break;
            }
        }
    }
}
