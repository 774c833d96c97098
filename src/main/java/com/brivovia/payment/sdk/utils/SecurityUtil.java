/*
 * Holds two helpers. One decrypts Base64 text with AES/CBC, taking its key and IV from SharedVars.
 * The other checks a file's identity by hashing its first and last 5 KB with MD5 and comparing the
 * hex strings with values kept in SdkPreference under a caller-supplied key. verifyFileSignature
 * calls toMd5Hex for each block. When nothing is stored, or rewriteCfg is true, it saves the
 * current hashes instead of comparing them.
 */
package com.brivovia.payment.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.brivovia.payment.sdk.SharedVars;
import com.brivovia.payment.sdk.setting.SdkPreference;

import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    private static final String UTF8_CHARSET_NAME = "utf-8";

    /**
     * Size of each sampled block; a file must be larger than this to pass.
     */
    private static final int BUFFER_SIZE = 5 * 1024;// 5K

    /**
     * Decodes unwrapped Base64, then runs AES/CBC/PKCS5Padding. The IV is SharedVars.vipapaSeed as
     * UTF-8 bytes and the key is SharedVars.keyStore bytes. AES requires a 16-byte IV and a key of
     * 16, 24 or 32 bytes, or init throws.
     */
    private static String decryptBase64Aes(String str) throws Exception {

        byte[] decodeBase64 = Base64.decode(str.getBytes(), Base64.NO_WRAP);

        IvParameterSpec dps = new IvParameterSpec(SharedVars.vipapaSeed.getBytes(UTF8_CHARSET_NAME));
        SecretKeySpec key = new SecretKeySpec(SharedVars.keyStore.getBytes(), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, dps);
        byte[] clear = cipher.doFinal(decodeBase64);

        return new String(clear, UTF8_CHARSET_NAME);
    }

    /**
     * The bytes are read as UTF-8 Base64 text, and any decoding or cipher error propagates to the
     * caller.
     */
    public static String decrypt(byte[] str) throws UnsupportedEncodingException, Exception {
        String base64Str = new String(str, "UTF-8");
        return decryptBase64Aes(base64Str);
    }

    /**
     * 根据文件头尾计算出数据计算 MD5，判断是否是同一文件；
     * <p>
     * 当然任何文件的比较都无法保证 100% 正确，都是有假设在里面的。
     *
     * @param absFileName 完整文件名。
     * @param dataKey     保存配置数据的 Key。
     * @param rewriteCfg  是否重写配置项，true 为重写配置项。
     * @return 校验通过返回 true，否则返回 false。
     */
    public static boolean verifyFileSignature(String absFileName, String dataKey, boolean rewriteCfg) {
        boolean verifyResult = false; // 校验结果

        // 读取文件到缓存
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(absFileName, "r");
            long fileSize = file.length(); // 获得文件大小
            // A file of exactly 5120 bytes fails. Files between 5121 and 10239 bytes get
            // overlapping blocks; for example, a 6000-byte file hashes bytes 0–5119 and 880–5999.
            if (fileSize <= BUFFER_SIZE) {// 获得文件大小
                // 文件大小不超过最小字节数，校验失败
                return verifyResult;
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            if (file.read(buffer) == -1) {// 从文件起始读取 5K 数据
                return verifyResult;
            }
            String fileMd5Str = toMd5Hex(buffer);// 把数据转成 MD5 字符串
            // 比较 MD5
            if (rewriteCfg) {
                // With rewriteCfg true the hash is stored without comparison, so this step cannot
                // fail the check.
                SdkPreference.saveFileHeadMd5(dataKey, fileMd5Str);
            } else {
                String cfgMd5Str = SdkPreference.getFileHeadMd5(dataKey);
                // With no stored hash for this key, the current one is saved and checking
                // continues, so the first call for a key passes.
                if (TextUtils.isEmpty(cfgMd5Str)) {
                    SdkPreference.saveFileHeadMd5(dataKey, fileMd5Str);
                } else {// 当前 MD5 值与配置文件的 MD5 值比较
                    if (!cfgMd5Str.equals(fileMd5Str)) {
                        return verifyResult;
                    }
                }
            }

            buffer = new byte[BUFFER_SIZE];
            // The tail block starts at fileSize − 5120.
            file.seek(fileSize - BUFFER_SIZE);
            if (file.read(buffer) == -1) {// 从文件尾部读取 5K 数据
                return verifyResult;
            }
            fileMd5Str = toMd5Hex(buffer);// 把数据转成 MD5 字符串
            // 比较 MD5
            if (rewriteCfg) {
                SdkPreference.saveFileTailMd5(dataKey, fileMd5Str);
            } else {
                String cfgMd5Str = SdkPreference.getFileTailMd5(dataKey);
                if (TextUtils.isEmpty(cfgMd5Str)) {
                    SdkPreference.saveFileTailMd5(dataKey, fileMd5Str);
                } else {// 当前 MD5 值与配置文件的 MD5 值比较
                    if (!cfgMd5Str.equals(fileMd5Str)) {
                        return verifyResult;
                    }
                }
            }

            // Reached only when both blocks matched their stored hashes or were newly stored.
            verifyResult = true; // 校验成功
        } catch (Exception e) {
            // Any I/O or preference error yields false.
            e.printStackTrace();// 捕获所有的异常，避免崩溃
        } finally {
            // Runs on every path, including the early returns inside try.
            StreamUtil.closeQuietly(file);
        }
        return verifyResult;// 最后返回结果
    }

    /**
     * 根据输入的数据返回 MD5 字符串
     *
     * @param data 输入的数据。
     * @return 返回 MD5 字符串，失败则返回空字符串。
     */
    public static String toMd5Hex(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder stringBuilder = new StringBuilder();
            md5.reset();
            md5.update(data);
            byte[] dig = md5.digest();
            stringBuilder.setLength(0);
            for (int i = 0; i < dig.length; ++i) {
                int unsigData = dig[i] & 0xFF;
                // Integer.toHexString drops the leading zero, so 0x0A would give "a". Prepending
                // '0' keeps two characters, "0a".
                if (unsigData < 0x10) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(Integer.toHexString(unsigData));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();// 捕获所有的异常，避免崩溃
            return "";
        }
    }

}
