package com.telvinia.tpwin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brivovia.apmsdk.iface.SDKError;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests and examples share of their host: the stand-in server, the main looper run while
 * background work answers, and the lines printed on standard output (the native game and Unity
 * stand-ins print there).
 */
public final class Host {

    private Host() {
    }

    private static StandInServer standIns;

    /** The stand-in server, started once for the whole run so that no pooled connection goes stale. */
    public static synchronized StandInServer startStandIns() throws IOException {
        if (standIns == null) {
            standIns = StandInServer.start(Integer.getInteger("standin.port"), "stubs/data/catalog.json",
                    "stubs/data/httpdns-hosts");
        }
        return standIns;
    }

    /** Starts the SDK as the game does (SDKCore.initSDK); returns its first answer, a Response or an SDKError. */
    public static Object initSdk(Activity activity, Intent intent) throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        SDKCore.initSDK(activity, intent, new SDKCallbackListener() {
            @Override
            public void onSuccessful(int code, Response response) {
                answer.set(response);
            }

            @Override
            public void onErrorResponse(SDKError error) {
                answer.set(error);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the main looper until the condition holds, for 15 seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** From now on, each line printed on standard output is also kept in the returned list. */
    public static List<String> recordStdout() {
        final List<String> lines = new CopyOnWriteArrayList<String>();
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString();
                reset();
                original.print(text);
                for (String line : text.split("\n")) {
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
        }, true));
        return lines;
    }

    public static boolean anyContains(List<String> lines, String text) {
        for (String line : lines) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
