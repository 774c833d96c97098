/*
 * Sends one batch of log text as a UTF-8 POST body through the shared HTTP client, tagged with the
 * SDK's User-Agent. Network and protocol errors propagate to the caller as exceptions.
 */
package com.brivovia.apmsdk.common.utils;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.net.HttpClientWrapper;
import com.brivovia.apmsdk.common.net.UserAgentUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class LogUploadUtil {

    /**
     * 把一批日志POST到日志服务器
     *
     * @return 服务器应答200时为true
     */
    public static boolean postLogToRemoteServerByBatch(String url, String logs)
            throws ClientProtocolException, IOException {
        HttpPost post = new HttpPost(url);
        post.addHeader("User-Agent", UserAgentUtils.getUserAgentWithExtra(CommonVars.context));
        post.setEntity(new StringEntity(logs, "UTF-8"));
        HttpResponse response = HttpClientWrapper.getHttpClient().execute(post);
        try {
            // Only status 200 counts as success; any other code, 204 included, returns false. The
            // entity is consumed in finally in every case so the pooled connection is freed.
            return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
        } finally {
            FileUtil.closeHttpEntity(response.getEntity());
        }
    }
}
