/*
 * The game: launches AppActivity as Android would (Robolectric is the host), then does what the
 * game's C++ side does through JNI, printing what reaches the native stand-in (lines "game ...").
 * Run: see README.md.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.telvinia.tpwin.AppActivity;
import com.telvinia.tpwin.sdk.TpSdk;
import com.telvinia.tpwin.utils.PlatAdapter;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class GameExample {

    /**
     * Set once in playTheGame and read by answerLogin and drainGlThread, which is why it is a
     * field rather than a local.
     */
    private AppActivity activity;

    @Test
    public void playTheGame() throws Exception {
        Host.startStandIns();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        // The instance is taken before setup, so the shadow and the activity field used by
        // answerLogin and drainGlThread refer to the same object that setup then drives.
        activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        say("launch AppActivity");
        // Runs the activity through create, start and resume; the permission request read on the
        // next line is the one made during this step.
        controller.setup();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        say("the payment SDK asks for " + String.join(", ", request.requestedPermissions) + "; the user allows");
        // Permissions are granted on the application before the result is delivered, so any check
        // made while handling the result already sees them granted; the two zeros are
        // PERMISSION_GRANTED, one per permission the request is expected to hold.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        // Blocks until the newest log line under the SDK tag mentions a successful init, so the
        // later calls run against an initialised SDK.
        Host.waitFor(() -> logged("init sdk successful"));
        say("payment SDK: " + lastLog());

        Object info = PlatAdapter.getLocalInfo();
        StringBuilder fields = new StringBuilder();
        // Lists every declared field of the returned object, private ones included through
        // setAccessible, as name=value pairs separated by spaces; the trailing space is trimmed
        // before printing.
        for (Field field : info.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            fields.append(field.getName()).append('=').append(field.get(info)).append(' ');
        }
        say("PlatAdapter.getLocalInfo: " + fields.toString().trim());
        PlatAdapter.shake();
        say("PlatAdapter.shake: vibrating " + shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());
        PlatAdapter.openURL("https://game.example/help");
        // getNextStartedActivity removes and returns the oldest started intent not yet read, or
        // null when openURL started nothing.
        say("PlatAdapter.openURL started " + shadow.getNextStartedActivity());

        say("TpSdk.login; the login screen answers OK");
        TpSdk.login();
        answerLogin(Activity.RESULT_OK);
        say("user id=" + TpSdk.getUserId() + " name=" + TpSdk.getUserName() + " token=" + TpSdk.getAccessToken());
        TpSdk.logout();
        // Values are quoted so that empty strings left by logout show up as '' instead of
        // vanishing from the line.
        say("TpSdk.logout: user id='" + TpSdk.getUserId() + "' name='" + TpSdk.getUserName()
                + "' token='" + TpSdk.getAccessToken() + "'");
        say("TpSdk.login; the login screen is cancelled");
        TpSdk.login();
        answerLogin(Activity.RESULT_CANCELED);

        // Platforms 1 to 3 are tried in turn; idling the main looper runs anything shareText
        // posted there, so the started intent is recorded before it is read.
        for (int platform = 1; platform <= 3; platform++) {
            TpSdk.shareText(platform, "Join my table", "https://game.example/invite");
            shadowOf(Looper.getMainLooper()).idle();
            say("TpSdk.shareText on platform " + platform + " started " + shadow.getNextStartedActivity());
        }

        say("TpSdk.queryProducts");
        TpSdk.queryProducts("");
        // Lets whatever was handed to the GL thread so far, including anything queryProducts
        // queued, run before the purchase is made.
        drainGlThread();
        say("TpSdk.purchase chips_100");
        TpSdk.purchase("chips_100", 10f, "");
        Host.waitFor(() -> logged("not paid"));
        say("payment SDK: " + lastLog());
        TpSdk.consume("chips_100");
        say("destroy AppActivity");
        // Teardown follows Android's order, pause then stop then destroy, and the last SDK log
        // line is printed afterwards.
        controller.pause().stop().destroy();
        say("payment SDK: " + lastLog());
    }

    private void answerLogin(int resultCode) throws InterruptedException {
        // Takes the intent the login call started for a result; receiveResult then delivers
        // resultCode and the answer to the activity's onActivityResult.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // Only an OK answer carries user id, name and token; a cancelled one gets an empty intent.
        if (resultCode == Activity.RESULT_OK) {
            answer.putExtra(LoginManager.EXTRA_USER_ID, "10001");
            answer.putExtra(LoginManager.EXTRA_USER_NAME, "Asha Rao");
            answer.putExtra(LoginManager.EXTRA_TOKEN, "EAAB-token-10001");
        }
        shadowOf(activity).receiveResult(screen, resultCode, answer);
        // Draining the GL thread lets result handling queued there finish before the caller reads
        // TpSdk's user fields.
        drainGlThread();
    }

    /** Waits until what was handed to the game's GL thread so far has run. */
    private void drainGlThread() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The countdown task is queued after everything handed over earlier, so its run means
        // those ran first; if it has not run within five seconds the wait ends anyway.
        activity.runOnGLThread(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
    }

    private static boolean logged(String text) {
        return lastLog().contains(text);
    }

    /**
     * Returns the message of the newest item tagged NINE SDK, or an empty string when there is
     * none, so logged stays false until a matching line arrives.
     */
    private static String lastLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NINE SDK");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }
}
