/*
 * Performs one HTTP DNS lookup on its own thread by POSTing a backtick-separated query for a host
 * name to a given server URL and passing the response text to a listener. If UCDNSHelper holds a
 * retired IP for the host, the query carries that IP instead of the default address field. The
 * listener gets onComplete for a non-empty body from an HTTP 200 response. Otherwise control falls
 * through to onError, including after cancellation or a caught exception.
 */
package com.brivovia.apmsdk.common.dns;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.net.HttpClientWrapper;
import com.brivovia.apmsdk.common.net.UserAgentUtils;
import com.brivovia.apmsdk.common.utils.APNUtil;
import com.brivovia.apmsdk.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class RequestUCDNSAsyncTask implements Runnable {

    private static final String logTag = "RequestUCDNSAsyncTask";
    /**
     * Checked only once, before the request is sent. Cancelling after that point does not stop a
     * request in flight, and a task cancelled beforehand reports onError.
     */
    private boolean cancelled = false;
    private OnCompleteListener listener;
    private String originUrl;
    private String hostName;

    public RequestUCDNSAsyncTask(String url,String hostName)
    {
        this.originUrl = url;
        this.hostName = hostName;
    }

    public void cancel()
    {
        this.cancelled = true;
    }

    @Override
    public void run()
    {
        Log.d(logTag, "request to ucdns originUrl: " + this.originUrl);

        HttpPost httpPost = null;
        HttpEntity httpEntity = null;
        InputStream inputStream = null;

        try {
            httpPost = new HttpPost(this.originUrl);

            // Null when UCDNSHelper has not marked an IP for this host as unused.
            String ip = UCDNSHelper.getUnusedIPFromCacheByHostName(this.hostName);//获取缓存中保存的IP
            httpPost.addHeader("User-Agent", UserAgentUtils.getUserAgentWithExtra(CommonVars.context));

            String postData = "001`d=" + this.hostName + "_1.1.1.1_600`" + "a="+ APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8`v=ugpsdk"+ CommonVars.SDK_VERSION;

            // With a cached unused IP, the trimmed IP replaces the default address in the host
            // field. Otherwise the fixed default query is sent.
            if(!TextUtils.isEmpty(ip)){
                postData = "001`d=" + this.hostName + "_" + ip.trim() + "_600`" + "a="+ APNUtil.getApnName(CommonVars.context) + "`s=8.8.8.8`v=ugpsdk"+ CommonVars.SDK_VERSION;
            }
            Log.d(logTag, "request to ucdns data: " + postData);

            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            if(!cancelled)
            {
                StringEntity reqEntity = new StringEntity(postData);

                httpPost.setEntity(reqEntity);

                HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpPost);
                httpEntity = response == null ? null : response.getEntity();

                if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    inputStream = httpEntity.getContent();

                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();

                    byte[] buff = new byte[1024];

                    int readcount = 0;

                    // Copies the body in 1024-byte chunks until read returns a non-positive count.
                    // toString below decodes the bytes with the platform default charset.
                    while ((readcount = inputStream.read(buff)) > 0)
                    {
                        arrayOutputStream.write(buff, 0, readcount);
                    }
                    String result = arrayOutputStream.toString();
                    Log.d(logTag, "onComplete result: " + result);
                    // An empty body, or a missing listener, skips the return and reaches the
                    // onError call below.
                    if(!TextUtils.isEmpty(result) && this.listener != null) {
                        this.listener.onComplete(this, result);
                        return;
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return after onComplete, so the stream and
            // the entity are released either way.
            FileUtil.closeCloseable(inputStream);

            FileUtil.closeHttpEntity(httpEntity);

        }

        // Reached on a non-200 status, a null response, an empty body, cancellation, or any caught
        // exception.
        if(this.listener != null)
        {
            this.listener.onError(this);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener)
    {
        this.listener = listener;
    }

    public static  interface OnCompleteListener {
        public void onComplete(RequestUCDNSAsyncTask task, String result);

        public void onError(RequestUCDNSAsyncTask task);
    }
}
