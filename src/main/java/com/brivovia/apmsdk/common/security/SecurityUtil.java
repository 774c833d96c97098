/*
 * Encodes and decodes log text by XOR-ing its UTF-8 bytes with a repeating key and writing the
 * result as hex. encodeM9 and decodeM9 undo each other for the same key, because XOR with the same
 * byte twice restores it; a wrong key still decodes to text, only garbled, and null comes back
 * only for malformed hex.
 */
package com.brivovia.apmsdk.common.security;

import java.nio.charset.StandardCharsets;

/**
 * 日志的M9编码(Java端)：UTF-8文本与密钥逐字节异或后写成小写十六进制。
 * 原生库 libipsdk 的 m9encode/m9decode 以 {@link #M9_SECRET_KEY_OLD} 做同样的编码，
 * 因此原生解码失败时可以用 decodeM9(text, M9_SECRET_KEY_OLD) 读出原生写入的内容。
 */
public class SecurityUtil {

    public static final String M9_SECRET_KEY_OLD = "m9-log-key-old";
    public static final String M9_SECRET_KEY_V_1_0_1 = "m9-log-key-1.0.1";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encodeM9(String text, String key) {
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), key);
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first; the mask drops sign
            // extension, so byte -1 (0xFF) gives "ff".
            out[2 * i] = HEX[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[data[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * @return 解码后的文本；输入不是M9编码时为null
     */
    public static String decodeM9(String text, String key) {
        // An odd length cannot be pairs of hex digits, so "a3f" returns null.
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit returns -1 for non-hex characters and accepts upper case too, so
            // "3A" and "3a" decode alike.
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return new String(xor(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats cyclically: byte i uses key byte i modulo the key length.
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
