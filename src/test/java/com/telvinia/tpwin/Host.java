package com.telvinia.tpwin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
