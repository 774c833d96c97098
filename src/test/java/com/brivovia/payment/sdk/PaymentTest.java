/*
 * Drives the payment SDK through SDKCore and through the Unity bridge SDKUnityCore, with HTTP
 * calls answered by the local server that Host.startStandIns runs. Synchronous refusals arrive as
 * SDKError and are checked with assertCode. Asynchronous outcomes land in the responses and errors
 * lists through one shared listener and are waited for with Host.waitFor. init() grants both
 * permissions, starts the SDK and requires the first response to be TYPE_INIT, so tests read later
 * pay and exit answers at the indexes after it. Tests that swap the /sdk/api.htm handler put the
 * saved one back in a finally block.
 */
package com.brivovia.payment.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.apmsdk.iface.SDKStatus;
import com.brivovia.payment.sdk.permission.PermissionsManager;
import com.brivovia.payment.sdk.permission.PermissionsResultAction;
import com.sun.net.httpserver.HttpHandler;
import com.telvinia.tpwin.AppActivity;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The payment SDK's jobs: init, products, pay, exit, from the game's side and from Unity's. */
@RunWith(AppTestRunner.class)
public class PaymentTest {

    /**
     * Granting these before init makes CommonVars.HAS_PHONE_PERMISSION and HAS_STORAGE_PERMISSION
     * come out true.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Copy-on-write lists let SDK callbacks add from any thread while the test thread polls them;
     * they keep arrival order, which tests index into.
     */
    private final List<Response> responses = new CopyOnWriteArrayList<Response>();
    private final List<SDKError> errors = new CopyOnWriteArrayList<SDKError>();
    private final SDKCallbackListener listener = new SDKCallbackListener() {
        // Every success must carry SDKStatus.SUCCESSFUL; answers are told apart by
        // Response.getType instead.
        @Override
        public void onSuccessful(int code, Response response) {
            assertEquals(SDKStatus.SUCCESSFUL, code);
            responses.add(response);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            errors.add(error);
        }
    };
    private Activity activity;

    /**
     * Each test gets a fresh plain Activity, but SDKCore is called statically, so its init state
     * can outlive a test, which is why one test calls exitSDK before checking the uninitialized
     * case.
     */
    @Before
    public void start() throws Exception {
        Host.startStandIns();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initWithGrantedPermissionsFetchesTheCatalog() throws Exception {
        init();
        assertTrue(CommonVars.HAS_PHONE_PERMISSION);
        assertTrue(CommonVars.HAS_STORAGE_PERMISSION);
        List<Product> products = SDKCore.getProductList();
        // The catalog comes from the server: three products with chips_100 first, and fields the
        // server leaves out read as null; the third product, vip_month, carries ext info.
        assertEquals(3, products.size());
        Product chips = products.get(0);
        assertEquals("chips_100", chips.getId());
        assertEquals("100 Chips", chips.getName());
        assertEquals("INR", chips.getCurrencyId());
        assertEquals("10.00", chips.getPrice());
        assertNull(chips.getRate());
        assertNull(chips.getExtInfo());
        assertEquals("30 days", products.get(2).getExtInfo());
    }

    @Test
    public void refusedPermissionsStillInitWithoutThem() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        AppActivity app = controller.get();
        controller.setup();
        // Setup makes AppActivity ask for two permissions; answering -1
        // (PackageManager.PERMISSION_DENIED) for both must still end in a successful init logged
        // under the NINE SDK tag, with both flags false.
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("NINE SDK").stream()
                .anyMatch(item -> item.msg.contains("init sdk successful"))));
        assertFalse(CommonVars.HAS_PHONE_PERMISSION);
        assertFalse(CommonVars.HAS_STORAGE_PERMISSION);
    }

    @Test
    public void aFragmentRequestReportsItsOwnPermissions() {
        final List<Bundle> results = new CopyOnWriteArrayList<Bundle>();
        PermissionsResultAction action = new PermissionsResultAction() {
            @Override
            public void onResults(Bundle result) {
                results.add(result);
            }

            @Override
            public void onGranted(String permission) {
            }

            @Override
            public void onDenied(String permission) {
            }

            @Override
            public void onForbidden(String permission) {
            }
        };
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, before permissions are requested through it.
        activity.getFragmentManager().beginTransaction().add(fragment, "pay").commitNow();
        PermissionsManager.getInstance().requestPermissions(fragment, new String[] {Manifest.permission.CAMERA}, action);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; the result bundle holds only the
        // permission this request asked for.
        PermissionsManager.getInstance().onRequestPermissionsResult(new String[] {Manifest.permission.CAMERA}, new int[] {0});
        assertEquals(Collections.singleton(Manifest.permission.CAMERA), results.get(0).keySet());
    }

    @Test
    public void missingArgumentsAreRefusedWithTheirCodes() {
        // Null arguments are refused by throwing at once, before any work starts.
        assertCode(SDKStatus.ERROR_CODE_CONTEXT_IS_NULL, () -> SDKCore.initSDK(null, new Intent(), listener));
        assertCode(SDKStatus.ERROR_CODE_INTENT_IS_NULL, () -> SDKCore.initSDK(activity, null, listener));
        assertCode(SDKStatus.ERROR_CODE_NULL_CALLBACK_METHOD, () -> SDKCore.pay(activity, new Intent(), null));

        // Driving the init listener directly with a null intent reports the error through
        // onErrorResponse on this same thread, so errors is read with no wait.
        SdkInitListener.getInstance().setup(activity, null, listener).callback(SdkCallbackType.LISTENER_CHECK_PERMISSION_OVER, null);
        assertEquals(SDKStatus.ERROR_CODE_INTENT_IS_NULL, errors.get(0).getCode());
    }

    @Test
    public void payIsRefusedBeforeInitAndForUnknownProducts() throws Exception {
        // Exiting first makes the uninitialized case hold whatever an earlier test left behind.
        SDKCore.exitSDK(activity);
        assertCode(SDKStatus.ERROR_CODE_UNINITIALIZED, () -> SDKCore.pay(activity, payIntent("chips_100"), listener));
        init();
        // After init, an id missing from the catalog is refused synchronously.
        assertCode(SDKStatus.ERROR_CODE_PRODUCT_ID_INVALID, () -> SDKCore.pay(activity, payIntent("gold_bar"), listener));
    }

    @Test
    public void unpaidOrderFailsAndExitReportsToTheInitListener() throws Exception {
        init();
        // The default server answer leaves the order unpaid, so pay ends in onErrorResponse with
        // ERROR_CODE_PAY_FAIL.
        SDKCore.pay(activity, payIntent("chips_1200"), listener);
        assertTrue(Host.waitFor(() -> !errors.isEmpty()));
        assertEquals(SDKStatus.ERROR_CODE_PAY_FAIL, errors.get(0).getCode());

        // Exit delivers TYPE_EXIT to the listener given at init before returning; afterwards pay
        // is refused as uninitialized.
        SDKCore.exitSDK(activity);
        assertEquals(SDKCore.TYPE_EXIT, responses.get(responses.size() - 1).getType());
        assertCode(SDKStatus.ERROR_CODE_UNINITIALIZED, () -> SDKCore.pay(activity, payIntent("chips_100"), listener));
    }

    @Test
    public void paidOrderReportsType101WithDataAndTradeId() throws Exception {
        init();
        StandInServer server = Host.startStandIns();
        final HttpHandler unpaid = server.handler("/sdk/api.htm");
        final List<String> orders = new CopyOnWriteArrayList<String>();
        // This handler records each request body and answers every call as paid; the data field is
        // a JSON string holding JSON, so after one parse it reads {"order":"cp-1"}.
        server.serve("/sdk/api.htm", exchange -> {
            String body = StandInServer.readBody(exchange);
            orders.add(body);
            StandInServer.answer(exchange, 200, "{\"code\":1,\"status\":\"paid\",\"tradeId\":\"P-7\",\"data\":\"{\\\"order\\\":\\\"cp-1\\\"}\"}");
        });
        try {
            Intent pay = payIntent("vip_month");
            pay.putExtra("cp_order_id", "cp-1");
            SDKCore.pay(activity, pay, listener);
            // Two responses are expected: the init answer at index 0 and the pay answer at index
            // 1.
            assertTrue(Host.waitFor(() -> responses.size() == 2));
        } finally {
            // Restoring in finally keeps the paid answer from leaking into later tests if the wait
            // fails.
            server.serve("/sdk/api.htm", unpaid);
        }
        Response paid = responses.get(1);
        assertEquals(SDKCore.TYPE_PAY, paid.getType());
        assertEquals("P-7", paid.getTradeId());
        assertEquals("{\"order\":\"cp-1\"}", paid.getData());
        assertTrue(orders.get(0), orders.get(0).contains("product_id=vip_month"));
        // The pay intent holds no amount, so 199.00 is the catalog price of vip_month, sent in the
        // form-encoded order body.
        assertTrue(orders.get(0), orders.get(0).contains("order_amount=199.00"));
        assertTrue(orders.get(0), orders.get(0).contains("cp_order_id=cp-1"));
    }

    @Test
    public void unityBridgeTurnsJsonIntoCallsAndAnswersIntoJson() throws Exception {
        List<String> out = Host.recordStdout();
        // This test skips init(): permissions are granted directly and the bridge takes its
        // arguments as a JSON string.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        SDKUnityCore.initSDK(activity, "{\"app_id\":\"unity-demo\",\"game_id\":7}");
        // Answers reach the game as UnitySendMessage lines printed to stdout for the Main Camera
        // object, so they are read from the captured output.
        assertTrue(Host.waitFor(() -> Host.anyContains(out, "UnitySendMessage Main Camera.onSuccessful")));
        assertTrue(Host.anyContains(out, "\"type\":100"));
        // The numeric game_id 7 is stored as the string "7".
        assertEquals("7", CommonVars.GAME_ID);

        JSONArray products = new JSONArray(SDKUnityCore.getProductList());
        // A null rate is left out of the JSON instead of being written as null, while the second
        // product's rate is "1.2".
        assertFalse(products.getJSONObject(0).has("rate"));
        assertEquals("1.2", products.getJSONObject(1).getString("rate"));

        SDKUnityCore.pay(activity, "{\"product_id\":\"chips_100\"}");
        assertTrue(Host.waitFor(() -> Host.anyContains(out, "Main Camera.onErrorResponse")));
        String error = out.stream().filter(line -> line.contains("Main Camera.onErrorResponse")).findFirst().get();
        // The error payload is the JSON that starts at the first '{' of the line.
        assertEquals(SDKStatus.ERROR_CODE_PAY_FAIL, new JSONObject(error.substring(error.indexOf('{'))).getInt("code"));

        // Through the bridge, a null context is reported as an onErrorResponse message instead of
        // being thrown.
        SDKUnityCore.initSDK(null, "{}");
        assertTrue(Host.anyContains(out, "onErrorResponse {\"code\":" + SDKStatus.ERROR_CODE_CONTEXT_IS_NULL));
    }

    @Test
    public void aChangedNativeLibraryIsNotLoaded() throws Exception {
        init();
        // init() has put the native library on disk; flipping one byte with XOR 0x55 and writing a
        // new file makes the next init report ERROR_CODE_LOAD_NATIVE_LIBRARY through
        // onErrorResponse.
        File so = new File(NativeApi.getSoFullPath(activity));
        byte[] bytes = Files.readAllBytes(so.toPath());
        bytes[100] ^= 0x55;
        assertTrue(so.delete());
        Files.write(so.toPath(), bytes);

        SDKCore.initSDK(activity, initIntent(), listener);
        assertTrue(Host.waitFor(() -> !errors.isEmpty()));
        assertEquals(SDKStatus.ERROR_CODE_LOAD_NATIVE_LIBRARY, errors.get(0).getCode());
    }

    /**
     * Waits for the first response and requires it to be the init answer, so callers may count on
     * responses holding it at index 0.
     */
    private void init() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        SDKCore.initSDK(activity, initIntent(), listener);
        assertTrue(Host.waitFor(() -> !responses.isEmpty()));
        assertEquals(SDKCore.TYPE_INIT, responses.get(0).getType());
    }

    private static Intent initIntent() {
        Intent intent = new Intent();
        intent.putExtra("app_id", "teen-patti");
        intent.putExtra("game_id", "g-1");
        intent.putExtra("user_id", "u-1");
        return intent;
    }

    /**
     * Carries only product_id and app_name; the price comes from the catalog.
     */
    private static Intent payIntent(String productId) {
        Intent intent = new Intent();
        intent.putExtra("product_id", productId);
        intent.putExtra("app_name", "Teen Patti Grand");
        return intent;
    }

    /**
     * Lets a lambda declare SDKError so assertCode can catch it by type.
     */
    private interface SdkCall {
        void run() throws SDKError;
    }

    private static void assertCode(int code, SdkCall call) {
        try {
            call.run();
            // fail throws AssertionError, not SDKError, so it passes through the catch and fails
            // the test when the call threw nothing.
            fail("no SDKError");
        } catch (SDKError e) {
            assertEquals(code, e.getCode());
        }
    }
}
