/*
 * Bridges the game to the payment SDK: init passes the SDK an app id and the shared listener,
 * purchase starts a payment for a product id, and queryProducts flattens the SDK's product list
 * into one string. The static listener receives the results of init, pay and exit. On a pay result
 * it forwards the response data to native code through JniNotify. Each method that passes mContext
 * on casts it to Activity, so init must run first with an Activity.
 */
package com.telvinia.tpwin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;
import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.sdk.SDKUnityCore;

import java.util.List;

public class IPSDK {

    private static final String TAG = "NINE SDK";
    private static IPSDK mIPSDK;
    /**
     * Becomes true once the SDK reports a successful init; nothing in this class resets it.
     */
    private static boolean mIsInitedOK;
    private static Context mContext;
    /**
     * One listener serves init, pay and exit, and the response type picks the branch; a null
     * response is only logged.
     */
    private static SDKCallbackListener mListener = new SDKCallbackListener() {

        @Override
        public void onSuccessful(int resCode, Response response) {

            if (response == null) {
                Log.e(TAG, "on successful error...");
            } else {
                switch (response.getType()) {
                    case SDKCore.TYPE_INIT:
                        mIsInitedOK = true;
                        Log.i(TAG, "init sdk successful...");
                        break;
                    case SDKCore.TYPE_PAY:
                        Log.i(TAG, "pay successful...data is: " + response.getData() + " status is: " +
                            response.getStatus());
                        response.setMessage("00");

                        // Queues onPurchase on the GL thread with the payment data, so mContext
                        // must also be a Cocos2dxActivity for the cast in JniNotify to succeed.
                        JniNotify.getInstance().PurchaseNotify((Activity) mContext, response.getData());
                        break;
                    case SDKCore.TYPE_EXIT:
                        Log.i(TAG, "exit successful...");
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onErrorResponse(SDKError sdkError) {
            Log.e(TAG, sdkError.getLocalizedMessage());
        }
    };

    /**
     * Lazy singleton whose creation is not synchronized.
     */
    public static IPSDK getInstance() {
        if (mIPSDK == null) {
            mIPSDK = new IPSDK();
        }

        return mIPSDK;
    }

    /**
     * Init finishes later, through the TYPE_INIT branch of mListener; an SDKError thrown at once
     * is logged and nothing is reported to native code.
     */
    public void init(Context context) {
        Log.i(TAG, "start to init sdk...");
        mContext = context;
        Intent intent = new Intent();
        intent.putExtra("app_id", "YOUR_APP_ID");
        try {
            SDKCore.initSDK((Activity) mContext, intent, mListener);
        } catch (SDKError e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public void queryProducts(String products) {
        Log.i(TAG, "start to queryProducts...");
        // This string form of the list is only logged; the list that is sent on comes from
        // SDKCore.getProductList below.
        String productsJson = SDKUnityCore.getProductList();
        Log.i(TAG, "products: " + productsJson);
        
        List<Product> productList = SDKCore.getProductList();
        if (productList == null) {
            Log.e(TAG, "products is null...");
        } else {
            // Entries are id;price;currencyId, joined by "|", so two products give e.g.
            // "p1;0.99;USD|p2;1.99;USD"; a null list sends nothing, and an empty list sends "".
            String ret = "";
            for (Product p : productList) {
                if (!ret.isEmpty()) {
                    ret += "|";
                }
                ret += p.getId() + ";" + p.getPrice() +  ";" + p.getCurrencyId();
            }
            Log.e(TAG, "ret is: " + ret);
            JniNotify.getInstance().QueryProductsNotify((Activity) mContext, ret);
        }
    }

    /**
     * The payment outcome comes back through mListener, not as a return value, and any exception
     * thrown while starting it is logged and swallowed.
     */
    public void purchase(String itemId, String extData) {
        Log.i(TAG, "start to purchase...itemId is: " + itemId);
        Intent payIntent = new Intent();
        payIntent.putExtra("app_name", "Teen Patti Grand");
        payIntent.putExtra("product_id", itemId);
        try {
            SDKCore.pay((Activity) mContext, payIntent, mListener);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public void consume(String itemId) {
        Log.i(TAG, "consume...");
    }

    /**
     * Asks the SDK to exit; its TYPE_EXIT result is only logged.
     */
    public void onDestory() {
        SDKCore.exitSDK((Activity) mContext);
    }

}
