/*
 * Reads the version attribute from an SDK folder's entry XML: the path overload opens the file and
 * hands it to the stream overload, which pull-parses until the first element carrying a version.
 */
package com.brivovia.payment.sdk.dex;

import android.util.Xml;

import com.brivovia.payment.sdk.utils.StreamUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * SDK目录的入口描述(jars/entry.xml)读取，例如 &lt;entry version="3.1.2"/&gt;
 */
public class DexLoader {

    /**
     * 读取SDK目录中entry.xml声明的版本号
     *
     * @return 版本号；文件不存在、无法解析或未声明版本时返回null
     */
    public static String readEntryVersion(String entryXmlPath) {
        File entryXml = new File(entryXmlPath);
        // A missing path or a directory returns null without opening anything.
        if (!entryXml.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(entryXml);
            return readEntryVersion(in);
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /**
     * 从entry.xml内容中读取第一个声明的version属性
     */
    public static String readEntryVersion(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // The first start tag with a version wins and later ones are never read; the value
                // is trimmed, so " 2.0 " gives "2.0".
                String version = parser.getAttributeValue(null, "version");
                if (version != null) {
                    return version.trim();
                }
            }
        }
        return null;
    }
}
