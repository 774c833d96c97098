/*
 * Lays out a current SDK folder at version 3.1.5 and an update folder under ucpaysdk/temp at 3.2.0
 * with an extra pay.jar, then runs init through Host.initSdk. It checks that the update replaced
 * the current files, that the temp folder was removed and that CommonVars.SDK_VERSION reports the
 * new version.
 */
package com.brivovia.payment.sdk.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.payment.sdk.dex.DexLoader;
import com.telvinia.tpwin.AppTestRunner;
import com.telvinia.tpwin.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Init swaps in the newer SDK folder left in the temp folder (checked once a process). */
@RunWith(AppTestRunner.class)
public class SdkUpgradeTest {

    @Test
    public void initSwapsInANewerSdkFolder() throws Exception {
        Host.startStandIns();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File files = activity.getFilesDir();
        File current = new File(files, "UCPaySDK/jars");
        // The update mirrors the current UCPaySDK/jars layout inside ucpaysdk/temp.
        File update = new File(files, "ucpaysdk/temp/UCPaySDK/jars");
        write(new File(current, "entry.xml"), "<entry version=\"3.1.5\"/>");
        write(new File(update, "entry.xml"), "<entry version=\"3.2.0\"/>");
        write(new File(update, "pay.jar"), "new code");

        Host.initSdk(activity, new Intent().putExtra("app_id", "teen-patti"));

        // entry.xml now holds the update's version, and pay.jar, which only the update had, now
        // exists in the current folder.
        assertEquals("3.2.0", DexLoader.readEntryVersion(new File(current, "entry.xml").getPath()));
        assertTrue(new File(current, "pay.jar").exists());
        // The whole temp folder is removed, not just its jars folder.
        assertFalse(new File(files, "ucpaysdk/temp").exists());
        assertEquals("3.2.0", CommonVars.SDK_VERSION);
    }

    private static void write(File file, String text) throws Exception {
        // Creates the nested folders first, since Files.write does not.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
