/*
 * Replacement (stubs/sdk) for the SDK's HTTP helper, written from its callers: runs one request with
 * httpclient and hands back the response with its body already read, or null when the request fails.
 */
package com.baidu.frontia.base.httpclient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpRequest {

    private static final int TIMEOUT_MS = 15 * 1000;

    public static HttpResponse executeHttpRequest(HttpRequestBase request) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS).build();
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties()
                .setDefaultRequestConfig(config).build()) {
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (IOException e) {
            return null;
        }
    }
}
