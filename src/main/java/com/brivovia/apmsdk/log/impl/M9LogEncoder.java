/*
 * Encodes and decodes log strings through SecurityUtil, and offers a second decode path through
 * NativeApi. encode and decode pass different key constants, and null or empty input is returned
 * unchanged by both.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.security.SecurityUtil;
import com.brivovia.apmsdk.log.LogEncoder;
import com.brivovia.payment.sdk.NativeApi;

import java.io.UnsupportedEncodingException;

public class M9LogEncoder implements LogEncoder {

	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogEncoder#decode(java.lang.String)
	 */
	@Override
	public String decode(String input) {
		return TextUtils.isEmpty(input) ? input : SecurityUtil.decodeM9(input,SecurityUtil.M9_SECRET_KEY_OLD);
	}

	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogEncoder#encode(java.lang.String)
	 */
	@Override
	public String encode(String input) {
		return TextUtils.isEmpty(input) ? input : SecurityUtil.encodeM9(input,SecurityUtil.M9_SECRET_KEY_V_1_0_1);
	}
	
	/* (non-Javadoc)
	 * @see com.brivovia.apmsdk.log.LogEncoder#nativeDecodeLog(java.lang.String)
	 */
	@Override
	public String nativeDecodeLog(String value) 
	{
		// Returns null for empty input, an unsupported charset, or a native result that is null or
		// empty; otherwise the UTF-8 bytes go to the native routine and its output is read back as
		// UTF-8.
		if (!TextUtils.isEmpty(value)){
			try {
                byte[] bytes = value.getBytes("UTF-8");
				if (bytes!=null && bytes.length> 0){
					bytes = NativeApi.m9decode(bytes);
					return bytes!=null && bytes.length>= 1 ? new String(bytes,"UTF-8") : null;
				}
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
		}
		return null;
	}
}
