/*
 * Unity's part: the calls a Unity game makes on SDKUnityCore, with JSON as Unity sends it; the
 * answers Unity would receive are printed by the UnityPlayer stand-in ("UnitySendMessage ...").
 * Run: see README.md.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.sdk.SDKUnityCore;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class UnityExample {

    @Test
    public void unityCallsTheSdk() throws Exception {
        final List<String> out = Host.recordStdout();
        Host.startStandIns();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        say("SDKUnityCore.initSDK");
        SDKUnityCore.initSDK(activity, "{\"app_id\":\"unity-demo\",\"game_id\":\"g-100\",\"channel_id\":\"unity\",\"user_id\":\"u-7\"}");
        // Waits for an answer whose JSON carries type 100 before the product list is queried.
        Host.waitFor(() -> Host.anyContains(out, "\"type\":100"));

        say("SDKUnityCore.getProductList: " + SDKUnityCore.getProductList());

        say("SDKUnityCore.pay chips_1200");
        SDKUnityCore.pay(activity, "{\"product_id\":\"chips_1200\",\"app_name\":\"Teen Patti Grand\",\"cp_order_id\":\"cp-1\"}");
        // Waits until an onErrorResponse line has been printed before the next pay call is made.
        Host.waitFor(() -> Host.anyContains(out, "onErrorResponse"));

        say("SDKUnityCore.pay gold_bar");
        // A pay request holding only a product id may be refused by throwing SDKError; its code
        // and message are printed and the run continues.
        try {
            SDKUnityCore.pay(activity, "{\"product_id\":\"gold_bar\"}");
        } catch (SDKError e) {
            say("refused with code " + e.getCode() + ": " + e.getMessage());
        }

        say("SDKUnityCore.exitSDK");
        SDKUnityCore.exitSDK(activity);
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }
}
