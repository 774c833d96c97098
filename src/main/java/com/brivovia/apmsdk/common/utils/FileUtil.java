/*
 * Helpers for closing streams and HTTP entities, reading a whole file as UTF-8 text and reading
 * the version of the SDK bundled in assets. Exceptions are not thrown on: closing prints them, and
 * the reads return null or an empty string.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;

import com.brivovia.apmsdk.common.security.StreamUtil;
import com.brivovia.payment.sdk.dex.DexLoader;
import com.brivovia.payment.sdk.upgrade.SDKUpgradeCtrl;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class FileUtil {

    public static void closeCloseable(Closeable closeable) {
        StreamUtil.close(closeable);
    }

    /**
     * 读完并释放应答实体，使连接可以复用
     */
    public static void closeHttpEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                // Reading the entity to its end is what releases the pooled connection; skipping
                // it would leave that connection held.
                EntityUtils.consume(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * assets中内置SDK(UCPaySDK/jars/entry.xml)声明的版本号，没有时为空字符串
     */
    public static String getVersionFromAssetsFile(Context context) {
        // in starts as null so the finally block can run even when open throws, since
        // closeCloseable ignores null; the version comes from DexLoader's parser and the stream is
        // closed whether or not parsing succeeds.
        InputStream in = null;
        try {
            in = context.getAssets().open(SDKUpgradeCtrl.ASSETS_UCPAYSDK + "/" + SDKUpgradeCtrl.JAR_FOLDER_NAME
                    + "/" + SDKUpgradeCtrl.ENTRY_XML);
            String version = DexLoader.readEntryVersion(in);
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        } finally {
            closeCloseable(in);
        }
    }

    /**
     * 以UTF-8读出整个文件，读取失败时为null
     */
    public static String readFileToString(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4 KB chunks until end of file, when read returns -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only once, at the end, so a multibyte UTF-8 character split
            // across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeCloseable(in);
        }
    }
}
