/*
 * Launches AppActivity with both permissions granted, waits for the payment SDK to log a
 * successful init, then drives the game's entry points in TpSdk and PlatAdapter. The game's side
 * is seen only through stdout lines such as game onLogin(...), captured by Host.recordStdout
 * before launch. Answers to the game are queued on the GL thread, so tests run drainGlThread
 * before reading the output. Login screens are answered with receiveResult, and purchases go to
 * the local server from Host.startStandIns.
 */
package com.telvinia.tpwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpHandler;
import com.telvinia.tpwin.sdk.TpSdk;
import com.telvinia.tpwin.utils.PlatAdapter;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The game's jobs, through AppActivity as the program joins them. */
@RunWith(AppTestRunner.class)
public class GameTest {

    private List<String> out;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        out = Host.recordStdout();
        Host.startStandIns();
        // The current token is static across tests; clearing it makes login show the login screen
        // instead of taking the fast path.
        AccessToken.setCurrentAccessToken(null);
        controller = Robolectric.buildActivity(AppActivity.class);
        activity = controller.get();
        // Granted before setup so that init proceeds with both permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.setup();
        assertTrue(Host.waitFor(() -> sdkLogged("init sdk successful")));
    }

    @Test
    public void platAdapterReportsDeviceAndActs() throws Exception {
        Object info = PlatAdapter.getLocalInfo();
        // getLocalInfo returns an object whose declared field version holds "1.0", read here by
        // reflection.
        Field version = info.getClass().getDeclaredField("version");
        version.setAccessible(true);
        assertEquals("1.0", version.get(info));

        // shake starts the device vibrator.
        PlatAdapter.shake();
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());

        PlatAdapter.openURL("https://game.example/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://game.example/help"), view.getData());

        // With no context, openURL starts nothing and does not throw.
        PlatAdapter.m_context = null;
        PlatAdapter.openURL("https://game.example/help");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginNotifiesTheGameAndLogoutClearsTheUser() throws Exception {
        TpSdk.login();
        answerLogin(Activity.RESULT_OK, "10001", "EAAB-token");
        // Success reports code 1; the user id, name and token from the result are kept until
        // logout, which sets each to an empty string, not null, and clears the current
        // AccessToken.
        assertTrue(out.contains("game onLogin(1, success)"));
        assertEquals("10001", TpSdk.getUserId());
        assertEquals("Asha Rao", TpSdk.getUserName());
        assertEquals("EAAB-token", TpSdk.getAccessToken());

        TpSdk.logout();
        assertEquals("", TpSdk.getUserId());
        assertEquals("", TpSdk.getUserName());
        assertEquals("", TpSdk.getAccessToken());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginCancelAndErrorNotifyTheirCodes() throws Exception {
        TpSdk.login();
        // A cancelled screen gives code -1 and cancel.
        answerLogin(Activity.RESULT_CANCELED, null, null);
        assertTrue(out.contains("game onLogin(-1, cancel)"));

        TpSdk.login();
        // A result with a user id but no token is an error: code 0 with the FacebookException
        // text.
        answerLogin(Activity.RESULT_OK, "10001", null);
        assertTrue(Host.anyContains(out, "game onLogin(0, com.facebook.FacebookException"));
    }

    @Test
    public void fastLoginWithALiveTokenStartsNoLoginScreen() throws Exception {
        // A token valid for another 60000 ms skips the screen and logs in from the current token
        // and profile.
        AccessToken.setCurrentAccessToken(new AccessToken("live-token", "20002", new Date(System.currentTimeMillis() + 60000)));
        Profile.setCurrentProfile(new Profile("Ravi"));
        TpSdk.login();
        drainGlThread();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(out.contains("game onLogin(1, success)"));
        assertEquals("20002", TpSdk.getUserId());
        assertEquals("Ravi", TpSdk.getUserName());

        // A token that expired 1 ms ago starts the login screen again.
        AccessToken.setCurrentAccessToken(new AccessToken("old-token", "20002", new Date(System.currentTimeMillis() - 1)));
        TpSdk.login();
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareTextPicksTheWayByPlatform() {
        // Platform 1 sends a chooser whose text is the title and the url joined by one space, with
        // no target package.
        TpSdk.shareText(1, "Join", "https://game.example/invite");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.getAction());
        assertEquals("Join https://game.example/invite", chooser.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(chooser.getPackage());

        // Platform 2 sends the same text to the one package named in the code.
        TpSdk.shareText(2, "Join", "https://game.example/invite");
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        TpSdk.shareText(3, "Join", "https://game.example/invite");
        // The share dialog for platform 3 is posted to the main looper, so the looper must be
        // idled before its intent appears.
        shadowOf(Looper.getMainLooper()).idle();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION_SHARE, facebook.getAction());
        assertEquals(Uri.parse("https://game.example/invite"), facebook.getData());

        // Any other platform, here 4, starts nothing.
        TpSdk.shareText(4, "Join", "https://game.example/invite");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void queryProductsHandsTheCatalogToTheGame() throws Exception {
        TpSdk.queryProducts("");
        drainGlThread();
        // Products reach the game as id;price;currency entries joined by | in catalog order.
        assertTrue(out.contains("game onQueryProducts(chips_100;10.00;INR|chips_1200;99.00;INR|vip_month;199.00;INR)"));
    }

    @Test
    public void paidPurchaseReachesTheGame() throws Exception {
        StandInServer server = Host.startStandIns();
        final HttpHandler unpaid = server.handler("/sdk/api.htm");
        // Only service=order.pay gets the paid answer; init and other calls go on to the saved
        // handler, so the rest of the SDK keeps working.
        server.serve("/sdk/api.htm", exchange -> {
            String body = StandInServer.readBody(exchange);
            if ("order.pay".equals(StandInServer.parseForm(body).get("service"))) {
                StandInServer.answer(exchange, 200,
                        "{\"code\":1,\"status\":\"paid\",\"tradeId\":\"P-9\",\"data\":\"chips_100 paid\"}");
            } else {
                unpaid.handle(exchange);
            }
        });
        try {
            TpSdk.purchase("chips_100", 10f, "");
            // The SDK logs success first, but the game callback is queued on the GL thread, hence
            // the drain before checking that the data field reached the game unchanged.
            assertTrue(Host.waitFor(() -> sdkLogged("pay successful")));
            drainGlThread();
            assertTrue(out.contains("game onPurchase(chips_100 paid)"));
        } finally {
            server.serve("/sdk/api.htm", unpaid);
        }
    }

    @Test
    public void unpaidPurchaseIsNotHandedToTheGame() throws Exception {
        TpSdk.purchase("chips_100", 10f, "");
        // The default server answer is unpaid; the SDK logs that and never calls onPurchase.
        assertTrue(Host.waitFor(() -> sdkLogged("is not paid")));
        drainGlThread();
        assertFalse(Host.anyContains(out, "game onPurchase"));
    }

    @Test
    public void destroyExitsThePaymentSdk() {
        controller.pause().stop().destroy();
        // destroy exits the SDK before returning, so the log is read with no wait.
        assertTrue(sdkLogged("exit successful"));
    }

    private void answerLogin(int resultCode, String userId, String token) throws InterruptedException {
        // The login screen is the next activity started for a result; its answer carries a user
        // id, a fixed name and a token, passing null where a case needs one missing.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        Intent answer = new Intent();
        answer.putExtra(LoginManager.EXTRA_USER_ID, userId);
        answer.putExtra(LoginManager.EXTRA_USER_NAME, "Asha Rao");
        answer.putExtra(LoginManager.EXTRA_TOKEN, token);
        shadowOf(activity).receiveResult(screen, resultCode, answer);
        drainGlThread();
    }

    private void drainGlThread() throws InterruptedException {
        // The latch task is queued behind work already on the GL thread, so its countdown shows
        // that work has run; 5 seconds bound the wait.
        CountDownLatch latch = new CountDownLatch(1);
        activity.runOnGLThread(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /**
     * Scans every Robolectric log entry under the NINE SDK tag for a substring.
     */
    private static boolean sdkLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NINE SDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
