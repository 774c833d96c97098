/*
 * Sends each formatted log event to the server URL in Prefs.LOG_SERVER. append hands the work to a
 * static executor, which setExecutor replaces for the whole class, while appendSync formats and
 * posts on the calling thread. Before posting, UCDNSHelper may map the host to a cached address. A
 * failed post either asks UCDNSHelper to look the host up again or marks the address it used as
 * unused.
 */
package com.brivovia.apmsdk.log.impl;

import android.text.TextUtils;

import com.brivovia.apmsdk.common.dns.UCDNSHelper;
import com.brivovia.apmsdk.common.utils.LogUploadUtil;
import com.brivovia.apmsdk.log.LogContext;
import com.brivovia.apmsdk.log.LogEvent;
import com.brivovia.payment.face.Prefs;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

public class NetworkAppender extends FormatterAppender {
	static Executor executor = LogContext.NETWORK_EXECUTOR;
	
	static void setExecutor(Executor executor){
		NetworkAppender.executor = executor;
	}
	
	@Override
	protected String formatEvent(final LogContext context,final LogEvent logEvent){
		// With no formatter the message is empty, and appendSync then sends nothing.
		return formatter == null ? "" : formatter.format(context, logEvent);
	}
	
	@Override
	public void append(final LogContext context,final LogEvent logEvent) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				appendSync(context, logEvent);
			}
		});
	}

	@Override
	public void appendSync(LogContext context, LogEvent logEvent) {
		String msg = formatEvent(context, logEvent);
		String httpstr = Prefs.LOG_SERVER;
		String domainName = UCDNSHelper.getHostName(httpstr);

		if (!TextUtils.isEmpty(msg)) {

			// An empty result means no mapped address, so the URL from Prefs is posted to as is.
			String ip = UCDNSHelper.replaceHostURLToIpURL(httpstr);

			if (TextUtils.isEmpty(ip)) {

				try {
					LogUploadUtil.postLogToRemoteServerByBatch(
							httpstr, msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// 万一发生异常，重新获得UCDNS的IP
					UCDNSHelper
							.requestUCDNSForIP(UCDNSHelper
									.getHostName(httpstr));
				} catch (IOException e) {
					e.printStackTrace();
					// 万一发生异常，重新获得UCDNS的IP
					UCDNSHelper
							.requestUCDNSForIP(UCDNSHelper
									.getHostName(httpstr));
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// An IP result replaces the host inside the URL; any other non-empty result is
				// used as the whole URL.
				if (UCDNSHelper.isIP(ip)) {
					httpstr = UCDNSHelper.replaceHostURLToIpURL(
							httpstr, ip);
				} else {
					httpstr = ip;
				}
				if (!TextUtils.isEmpty(httpstr)) {
					try {
						LogUploadUtil.postLogToRemoteServerByBatch(
								httpstr, msg);
					} catch (ClientProtocolException e) {
						// 直接去掉这个IP地址
						UCDNSHelper
								.setUnusedIPFromCacheByHostName(
										domainName, UCDNSHelper
												.getHostName(httpstr));
						e.printStackTrace();
					} catch (IOException e) {
						// 直接去掉这个IP地址
						UCDNSHelper
								.setUnusedIPFromCacheByHostName(
										domainName, UCDNSHelper
												.getHostName(httpstr));
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
