/*
 * Replacement (stubs/sdk) for the SDK's HTTP helper, written from its callers: runs one request with
 * httpclient and hands back the response with its body already read, or null when the request fails.
 * https goes through the platform's own TLS socket, checking the host name in the handshake, and not
 * through httpclient's SSLConnectionSocketFactory: that class needs hostname verifiers whose older
 * namesakes in Android's own org.apache.http take their place on the phone.
 */
package com.baidu.frontia.base.httpclient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

public class HttpRequest {

    private static final int TIMEOUT_MS = 15 * 1000;

    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                    target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    };

    public static HttpResponse executeHttpRequest(HttpRequestBase request) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS).build();
        try (CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(TLS)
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
