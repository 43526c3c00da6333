/*
 * Replacement (stubs/sdk) for the SDK's silent plugin updater, written from its callers: asks the
 * update service (on the debug domain when one is given) for a newer plugin; when there is one, it
 * fetches it, checks its signature against the given RSA public key and stores it under its file name
 * in the app's files. The outcome comes back on the main thread through one of the three callbacks.
 *
 * GET https://<host>/frontia/update?file=<plugin file name>&ak=<app key>&flag=<true|false>
 * Reply: {"url":"<plugin address>","feature":"<text>","sign":"<Base64 SHA1withRSA signature of the plugin>"}
 * when there is one, {} when there is none, {"error_code":n,"error_msg":"..."} on an error.
 */
package com.baidu.android.silentupdate.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.baidu.frontia.base.httpclient.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateManager {

    private static final String HOST = "openapi.baidu.com";

    protected void onUpdateFail(String url) {
    }

    protected void onUpdateNotFound(String url) {
    }

    protected void onUpdateSucceed(String url, String feature) {
    }

    public void queryUpdate(final Context context, final String fileName, String appKey, final String rsaPublicKey,
            boolean flag, String debugDomain) {
        final String url = "https://" + (debugDomain != null ? debugDomain : HOST) + "/frontia/update?"
                + URLEncodedUtils.format(Arrays.<NameValuePair> asList(new BasicNameValuePair("file", fileName),
                        new BasicNameValuePair("ak", appKey), new BasicNameValuePair("flag", String.valueOf(flag))),
                        "UTF-8");
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return update(context, url, fileName, rsaPublicKey);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                if (reply == null) {
                    onUpdateFail(url);
                } else if (!reply.has("url")) {
                    onUpdateNotFound(url);
                } else {
                    onUpdateSucceed(reply.optString("url"), reply.optString("feature"));
                }
            }
        }.execute();
    }

    /**
     * The service's reply, once the plugin it names is stored; null on an error or a bad signature.
     */
    private static JSONObject update(Context context, String url, String fileName, String rsaPublicKey)
            throws Exception {
        byte[] body = fetch(url);
        if (body == null) {
            return null;
        }
        JSONObject reply = new JSONObject(new String(body, "UTF-8"));
        if (reply.has("error_code")) {
            return null;
        }
        if (!reply.has("url")) {
            return reply;
        }
        byte[] plugin = fetch(reply.getString("url"));
        if (plugin == null) {
            return null;
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT))));
        signature.update(plugin);
        if (!signature.verify(Base64.decode(reply.getString("sign"), Base64.DEFAULT))) {
            return null;
        }
        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
        try {
            out.write(plugin);
        } finally {
            out.close();
        }
        return reply;
    }

    private static byte[] fetch(String url) throws Exception {
        HttpResponse response = HttpRequest.executeHttpRequest(new HttpGet(url));
        return response == null || response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
    }
}
