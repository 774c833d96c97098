package com.brivovia.apmsdk.log;

/**
 * 日志加密与解密
 */
public interface LogEncoder {

    /**
     * 加密
     * @param content
     * 			待加密的内容
     * @return
     * 			加密后的内容
     */
    String encode(String content);

    /**
     * 解密
     * @param content
     * 			待解密的内容
     * @return
     */
    String nativeDecodeLog(String content);

    /**
     * 解密
     * @param content
     * 			待解密的内容
     * @return
     */
    String decode(String content);

}
