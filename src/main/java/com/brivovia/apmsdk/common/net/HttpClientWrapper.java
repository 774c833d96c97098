/*
 * Builds one Apache HttpClient on first request and hands the same instance to every later caller,
 * so all uploads share its connection pool and timeouts.
 */
package com.brivovia.apmsdk.common.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 进程内共享的HTTP客户端
 */
public class HttpClientWrapper {

    /**
     * Ten seconds both to open a connection and to wait for a free one from the pool; a read may
     * wait up to twenty seconds for data.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10 * 1000;
    private static final int SOCKET_TIMEOUT_MILLIS = 20 * 1000;
    /**
     * Sixteen connections in total and sixteen per route, so a single host can use the whole pool.
     */
    private static final int MAX_CONNECTIONS = 16;

    private static HttpClient httpClient;

    /**
     * synchronized makes the null check and the build one step, so concurrent first callers cannot
     * create two clients.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT_MILLIS)
                    .setConnectionRequestTimeout(CONNECT_TIMEOUT_MILLIS)
                    .setSocketTimeout(SOCKET_TIMEOUT_MILLIS)
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setDefaultRequestConfig(config)
                    .setMaxConnTotal(MAX_CONNECTIONS)
                    .setMaxConnPerRoute(MAX_CONNECTIONS)
                    .build();
        }
        return httpClient;
    }
}
