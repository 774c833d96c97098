/*
 * Entry of the payment SDK. initSDK checks its arguments, runs the runtime permission step (on API
 * 23 and later, once per intent), swaps in an upgraded SDK folder, unpacks, checks and loads the
 * native library, starts the monitoring library, then fetches the app's product list from the
 * payment API and reports type 100. pay sends an order for a listed product and reports type 101
 * when the API answers paid; exitSDK reports type 102 to the init listener. Network work runs on
 * one background thread; listener callbacks run on the UI thread.
 */
package com.brivovia.payment.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.net.HttpClientWrapper;
import com.brivovia.apmsdk.common.utils.FileUtil;
import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.apmsdk.iface.SDKProtocolKeys;
import com.brivovia.apmsdk.iface.SDKStatus;
import com.brivovia.apmsdk.log.template.ApmSDKInit;
import com.brivovia.payment.face.Prefs;
import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;
import com.brivovia.payment.sdk.upgrade.SDKUpgradeCtrl;
import com.brivovia.payment.sdk.utils.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKCore {

	private static final String TAG = "SDKCore";

	public static final int TYPE_INIT = 100;
	public static final int TYPE_PAY = 101;
	public static final int TYPE_EXIT = 102;

	/**
	 * When this boolean extra is true, or below API 23, initSDK skips the permission request and
	 * goes straight on with the rest of init.
	 */
	private static final String EXTRA_CHECKED_PERMISSION = "checked_permission_m";
	private static final String KEY_PRODUCT_ID = "product_id";
	private static final String KEY_SERVICE = "service";
	private static final String SERVICE_PRODUCT_LIST = "product.list";
	private static final String SERVICE_PAY = "order.pay";
	private static final String STATUS_PAID = "paid";

	/**
	 * Requested together in one permission step; isGranted later reads each outcome from the
	 * intent, keyed by these names.
	 */
	private static final String[] INIT_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * One thread serves every product-list and pay request, so they reach the payment API one at a
	 * time, in call order.
	 */
	private static final Executor network = Executors.newSingleThreadExecutor();

	/**
	 * PermissionsManager holds its listeners weakly, so the pending one is kept here.
	 */
	private static PermissionsResultAction permissionAction;
	/**
	 * volatile because products and initialized are written on the network thread and read by pay
	 * and getProductList on the caller's thread.
	 */
	private static volatile boolean initialized = false;
	private static volatile List<Product> products;
	private static volatile String appId;
	/**
	 * Kept from the last initSDK that got past the permission step, even if native loading then
	 * failed, so exitSDK still reports to it.
	 */
	private static SDKCallbackListener initListener;

	public static void initSDK(final Activity activity, final Intent intent,
			final SDKCallbackListener listener) throws SDKError {
		checkArguments(activity, intent, listener);
		// On API 23 and later without the flag, the method requests the permissions and returns at
		// once; init continues only through SdkInitListener, which receives the result Bundle with
		// LISTENER_CHECK_PERMISSION_OVER.
		if (Build.VERSION.SDK_INT >= PermissionsManager.ANDROID_M_API
				&& !intent.getBooleanExtra(EXTRA_CHECKED_PERMISSION, false)) {
			permissionAction = new PermissionsResultAction() {
				@Override
				public void onResults(Bundle result) {
					// Drops the static reference once results arrive, so the finished action is no
					// longer held here.
					permissionAction = null;
					SdkInitListener.getInstance().setup(activity, intent, listener)
							.callback(SdkCallbackType.LISTENER_CHECK_PERMISSION_OVER, result);
				}

				@Override
				public void onGranted(String permission) {
					Log.d(TAG, "permission granted: " + permission);
				}

				@Override
				public void onDenied(String permission) {
					Log.d(TAG, "permission denied: " + permission);
				}

				@Override
				public void onForbidden(String permission) {
					Log.d(TAG, "permission forbidden: " + permission);
				}
			};
			PermissionsManager.getInstance().requestPermissions(activity, INIT_PERMISSIONS, permissionAction);
			return;
		}
		// Stored as boolean extras, so both the native library (through getExtras) and ApmSDKInit
		// see the outcomes; below API 23 both are true.
		intent.putExtra("phonePermission", isGranted(intent, Manifest.permission.READ_PHONE_STATE));
		intent.putExtra("storagePermission", isGranted(intent, Manifest.permission.WRITE_EXTERNAL_STORAGE));

		new SDKUpgradeCtrl(activity).checkUpgrade();
		initListener = listener;
		// The monitoring library encodes its logs through the native library, so it is loaded first;
		// SdkPreference keeps the library's signature in the preferences of CommonVars.context.
		CommonVars.context = activity.getApplicationContext();
		try {
			// A native-library failure is reported to the listener on this thread, not thrown, and
			// it stops init before monitoring starts or products are fetched.
			loadNativeLibrary(activity, intent);
		} catch (SDKError e) {
			listener.onErrorResponse(e);
			return;
		}
		ApmSDKInit.init(activity, intent);

		// Kept for pay, which sends this value and never reads an app id from its own intent.
		appId = intent.getStringExtra(SDKProtocolKeys.APP_ID);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_SERVICE, SERVICE_PRODUCT_LIST));
		// Only extras present as strings are sent; for example, a missing game id is simply left
		// out of the form.
		addExtras(params, intent, SDKProtocolKeys.APP_ID, SDKProtocolKeys.GAME_ID,
				SDKProtocolKeys.CHANNEL_ID, SDKProtocolKeys.USER_ID);
		call(activity, listener, params, new Answer() {
			@Override
			public Response read(JSONObject answer) throws SDKError, JSONException {
				// A missing code defaults to SDKStatus.FAILURE; any code other than SUCCESSFUL
				// becomes an SDKError carrying the API's message.
				int code = answer.optInt("code", SDKStatus.FAILURE);
				if (code != SDKStatus.SUCCESSFUL) {
					throw new SDKError(answer.optString("message"), code);
				}
				// A missing or non-array products key throws JSONException, which call reports as
				// PARSE_DATA_ERROR.
				JSONArray array = answer.getJSONArray("products");
				List<Product> list = new ArrayList<Product>();
				for (int i = 0; i < array.length(); i++) {
					list.add(new Product(array.getJSONObject(i)));
				}
				// products is written before initialized; because both are volatile, a pay that
				// sees initialized as true also sees this list.
				products = list;
				initialized = true;
				return new Response(TYPE_INIT, SDKStatus.SUCCESSFUL, "init successful", null, null);
			}
		});
	}

	public static void pay(final Activity activity, Intent intent, final SDKCallbackListener listener)
			throws SDKError {
		checkArguments(activity, intent, listener);
		// Argument and state errors in pay are thrown to the caller, not sent to the listener.
		if (!initialized) {
			throw new SDKError("SDK is not initialized", SDKStatus.ERROR_CODE_UNINITIALIZED);
		}
		String productId = intent.getStringExtra(KEY_PRODUCT_ID);
		Product product = null;
		// Linear scan without a break, so if two products share an id the later one is used; a
		// null product_id matches nothing, since getId is never null, and leads to the exception
		// below.
		for (Product p : products) {
			if (p.getId().equals(productId)) {
				product = p;
			}
		}
		if (product == null) {
			throw new SDKError("invalid product id: " + productId, SDKStatus.ERROR_CODE_PRODUCT_ID_INVALID);
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_SERVICE, SERVICE_PAY));
		params.add(new BasicNameValuePair(SDKProtocolKeys.APP_ID, appId));
		params.add(new BasicNameValuePair(KEY_PRODUCT_ID, productId));
		params.add(new BasicNameValuePair(SDKProtocolKeys.PRODUCT_NAME, product.getName()));
		// The amount is the listed price, not anything taken from the intent; it is null when the
		// product JSON had no price.
		params.add(new BasicNameValuePair(SDKProtocolKeys.AMOUNT, product.getPrice()));
		addExtras(params, intent, SDKProtocolKeys.APP_NAME, SDKProtocolKeys.USER_ID,
				SDKProtocolKeys.CP_ORDER_ID, SDKProtocolKeys.ATTACH_INFO, SDKProtocolKeys.NOTIFY_URL);
		call(activity, listener, params, new Answer() {
			@Override
			public Response read(JSONObject answer) throws SDKError {
				// Only a status of exactly "paid" counts; "PAID" or a missing status fails with
				// the API's message, or with "payment failed" if there is none.
				if (!STATUS_PAID.equals(answer.optString("status"))) {
					throw new SDKError(answer.optString("message", "payment failed"), SDKStatus.ERROR_CODE_PAY_FAIL);
				}
				// data and tradeId come back as empty strings when the answer lacks them.
				return new Response(TYPE_PAY, SDKStatus.SUCCESSFUL, answer.optString("message"),
						answer.optString("data"), answer.optString("tradeId"));
			}
		});
	}

	public static void exitSDK(Activity activity) {
		// The listener is taken and cleared first, so a second exitSDK reports nothing; pay throws
		// until a later init finishes, while getProductList keeps returning the old list. The
		// callback runs on the calling thread.
		SDKCallbackListener listener = initListener;
		initListener = null;
		initialized = false;
		if (listener != null) {
			listener.onSuccessful(SDKStatus.SUCCESSFUL, new Response(TYPE_EXIT, SDKStatus.SUCCESSFUL, "exit successful", null, null));
		}
	}

	/**
	 * @return the products fetched at init, or null before it
	 */
	public static List<Product> getProductList() {
		return products;
	}

	private static void checkArguments(Activity activity, Intent intent, SDKCallbackListener listener) throws SDKError {
		if (activity == null) {
			throw new SDKError("activity is null", SDKStatus.ERROR_CODE_CONTEXT_IS_NULL);
		}
		if (intent == null) {
			throw new SDKError("intent is null", SDKStatus.ERROR_CODE_INTENT_IS_NULL);
		}
		if (listener == null) {
			throw new SDKError("callback listener is null", SDKStatus.ERROR_CODE_NULL_CALLBACK_METHOD);
		}
	}

	/**
	 * The permission step leaves each permission's result ("0" granted) as a string extra.
	 */
	private static boolean isGranted(Intent intent, String permission) {
		// Below API 23 permissions count as granted; otherwise the extra must be the string "0",
		// so a missing extra means not granted.
		return Build.VERSION.SDK_INT < PermissionsManager.ANDROID_M_API
				|| "0".equals(intent.getStringExtra(permission));
	}

	/**
	 * Copies the library from the assets on first use and records its signature; a copy that is
	 * already there must still match the recorded signature.
	 */
	private static void loadNativeLibrary(Activity activity, Intent intent) throws SDKError {
		String soPath = NativeApi.getSoFullPath(activity);
		try {
			File soFile = new File(soPath);
			// A missing file is copied from the assets, and copied tells the signature check
			// whether the file is a fresh copy.
			boolean copied = !soFile.exists();
			if (copied) {
				copyAsset(activity.getAssets(), NativeApi.getLoadSDKPath(), soFile);
			}
			// The check comes before System.load, so a file that fails it is never loaded.
			if (!SecurityUtil.verifyFileSignature(soPath, NativeApi.SO_FILE_NAME, copied)) {
				throw new SDKError("native library signature mismatch: " + soPath,
						SDKStatus.ERROR_CODE_LOAD_NATIVE_LIBRARY);
			}
			System.load(soPath);
			// Any non-zero result is an error; for example, -1 gives "native library initialize
			// failed: -1".
			int result = NativeApi.Initialize(activity, intent.getExtras(), activity.getAssets(), soPath);
			if (result != 0) {
				throw new SDKError("native library initialize failed: " + result,
						SDKStatus.ERROR_CODE_LOAD_NATIVE_LIBRARY);
			}
		} catch (IOException e) {
			throw new SDKError(e.toString(), SDKStatus.ERROR_CODE_LOAD_NATIVE_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			// Link errors and the I/O errors above share ERROR_CODE_LOAD_NATIVE_LIBRARY, the same
			// code a bad signature gets.
			throw new SDKError(e.toString(), SDKStatus.ERROR_CODE_LOAD_NATIVE_LIBRARY);
		}
	}

	private static void copyAsset(AssetManager assets, String assetPath, File target) throws IOException {
		// Creates the target's folder first so that the FileOutputStream can open the file.
		target.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(assetPath);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			FileUtil.closeCloseable(in);
			FileUtil.closeCloseable(out);
		}
	}

	private static void addExtras(List<NameValuePair> params, Intent intent, String... keys) {
		for (String key : keys) {
			String value = intent.getStringExtra(key);
			if (value != null) {
				params.add(new BasicNameValuePair(key, value));
			}
		}
	}

	/**
	 * What a call makes of the payment API's answer; an SDKError reaches the listener.
	 */
	private interface Answer {
		/**
		 * Throwing SDKError or JSONException from read rejects the answer; call turns each into
		 * onErrorResponse.
		 */
		Response read(JSONObject answer) throws SDKError, JSONException;
	}

	/**
	 * Posts the parameters to the payment API on the network thread and hands what the answer
	 * reads as, or the error, to the listener on the UI thread.
	 */
	private static void call(final Activity activity, final SDKCallbackListener listener,
			final List<NameValuePair> params, final Answer answer) {
		network.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// post, read and reply share one try, so a failure at either stage reaches the
					// listener through the matching catch.
					reply(activity, listener, answer.read(post(params)), null);
				} catch (SDKError e) {
					reply(activity, listener, null, e);
				} catch (JSONException e) {
					// JSON failures become PARSE_DATA_ERROR and I/O failures NETWORK_ERROR; an
					// SDKError keeps its own code.
					reply(activity, listener, null, new SDKError(e.getMessage(), SDKStatus.PARSE_DATA_ERROR));
				} catch (IOException e) {
					reply(activity, listener, null, new SDKError(e.toString(), SDKStatus.NETWORK_ERROR));
				}
			}
		});
	}

	private static JSONObject post(List<NameValuePair> params) throws IOException, JSONException, SDKError {
		HttpPost post = new HttpPost(Prefs.API_SERVER);
		// Parameters go as a UTF-8 form body to the single API_SERVER address; the service
		// parameter selects the operation.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = HttpClientWrapper.getHttpClient().execute(post);
		// The body is read before the status check, so the entity is consumed on both paths.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Any status other than 200 is a NETWORK_ERROR, including 201 or 302.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new SDKError("payment API answered " + response.getStatusLine(), SDKStatus.NETWORK_ERROR);
		}
		// A body that is not a JSON object throws JSONException here.
		return new JSONObject(body);
	}

	private static void reply(Activity activity, final SDKCallbackListener listener, final Response response,
			final SDKError error) {
		// Always called from the network thread, so the callback is posted to the activity's UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Exactly one of response and error is passed in; the error branch is checked
				// first.
				if (error != null) {
					listener.onErrorResponse(error);
				} else {
					listener.onSuccessful(SDKStatus.SUCCESSFUL, response);
				}
			}
		});
	}
}
