/*
 * Resumes SDK initialization after the runtime permission check. setup stores the context, intent
 * and callback on the shared instance. When the permission-check-finished action arrives, dispatch
 * marks the intent, copies the result Bundle's strings into it and calls SDKCore.initSDK. setup
 * must therefore run before that callback.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.face.listener.CallbackListener;

import java.util.Set;

public class SdkInitListener implements CallbackListener {
	private static SdkInitListener instance = null;

	private Context context = null;
	private Intent intent = null;
	private SDKCallbackListener callbackListener = null;

	public SdkInitListener() {
	}

	public static SdkInitListener getInstance() {
		if (instance == null)
			instance = new SdkInitListener();
		return instance;
	}

	/**
	 * Returns the static instance rather than this, so chaining only refers to this object when it
	 * was obtained from getInstance().
	 */
	public SdkInitListener setup(Context context, Intent intent,SDKCallbackListener callbackListener) {
		this.context = context;
		this.intent = intent;
		this.callbackListener = callbackListener;
		return instance;
	}

	@Override
	public Object callback(int action, Object param) {
		return dispatch(action, (Bundle) param);
	}

	public Bundle dispatch(int action, Bundle p) {
		Bundle result = new Bundle();
		switch (action) {
		case SdkCallbackType.LISTENER_CHECK_PERMISSION_OVER:
			try {
				// 需要让外面的activity的intent经过这里的处理以后就可以使用了
				if (intent != null) {
					intent.putExtra("checked_permission_m", true);
				}
				// Values are read with getString, so non-string entries are copied as null extras.
				if (p != null) {
					Set<String> keys = p.keySet();
					for (String key : keys) {
						String value = p.getString(key);
						intent.putExtra(key, value);
					}
				}
				SDKCore.initSDK((Activity) context, intent, callbackListener);
				
			} catch(SDKError e) {
				e.printStackTrace();
				if (callbackListener != null) {
					callbackListener.onErrorResponse(e);
				}
			}

			break;
		}
		return result;
	}

}
