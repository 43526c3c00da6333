/*
 * Fetches the secret key that belongs to a light app's API key. The light app key and the returned
 * key travel AES-128 encrypted, with the host API key as the cipher key. requestSecretKey sends
 * the host key in plain form and the encrypted light key as query parameters of a POST. It then
 * decrypts the c_sk field of the JSON reply into SecretKeyResponse.secretKey. Parse, I/O and JSON
 * failures only set the status message and are not thrown.
 */
package com.baidu.lightapp.SecretKeyManager;

import android.util.Log;

import com.baidu.frontia.base.util.AES128Util;
import com.baidu.lightapp.base.LightAppActionBase;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class SecretKeyAction extends LightAppActionBase {

    /**
     * log标识，标记是处理的哪个事务
     */
    private String logTag = "[SecretKeyAction]";

    /**
     * secret key请求url
     */
    private final String secretKeyUrl = "https://openapi.baidu.com/devapi/skbyak";

    SecretKeyAction() {
    }

    private static final String skAkKey = "s_ak";
    private static final String cAkKey = "c_ak";

    /**
     * ak is the host API key and lightAk is the key whose secret is wanted; the same ak both
     * encrypts the request value and decrypts the reply.
     */
    SecretKeyResponse requestSecretKey(String ak, String lightAk) {

        SecretKeyResponse response = new SecretKeyResponse();

        ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        urlParams.add(new BasicNameValuePair(skAkKey, ak));
        String encryptLightAk = AES128Util.AES128Encrypt(lightAk, ak);
        Log.d(logTag, "encryptLightAk = " + encryptLightAk);
        urlParams.add(new BasicNameValuePair(cAkKey, encryptLightAk));

        // The parameters go in the query string of a POST.
        String url = secretKeyUrl + "?" + super.buildParams(urlParams);
        Log.d(logTag, "post url:" + url);

        // Handled like the token request: the transport message is copied first, then an
        // error_code and error_msg reply or a c_sk reply overrides it, and caught exceptions only
        // replace the message.
        if (url != null && url.length() > 0) {
            PCSRawHTTPResponse pcsResponse = super.sendHttpRequest(new HttpPost(url));
            if (pcsResponse != null) {
                response.status.message = pcsResponse.message;
                if (pcsResponse.response != null) {
                    HttpEntity entity = pcsResponse.response.getEntity();
                    try {
                        JSONObject responseObject = new JSONObject(EntityUtils.toString(entity));
                        if (responseObject != null) {
                            if (responseObject.has("error_code")) {
                                response.status.errorCode = responseObject.getInt("error_code");
                                if (responseObject.has("error_msg")) {
                                    response.status.message = responseObject.getString("error_msg");
                                }
                            } else if(responseObject.has("c_sk")) {
                                String encryptSk = responseObject.getString("c_sk");
                                Log.d(logTag, "get lightSK");
                                // The decrypted bytes become a String through the platform default
                                // charset.
                                byte[] sk = AES128Util.AES128Decrypt(encryptSk, ak);
                                response.secretKey = new String(sk);
                                // errorCode is set to 0 only after decryption finishes, so a reply
                                // with neither error_code nor c_sk leaves the code as it was
                                // created.
                                response.status.errorCode = 0;
                            }
                        }
                    } catch (ParseException e) {
                        response.status.message = e.getMessage();
                    } catch (IOException e) {
                        response.status.message = e.getMessage();
                    } catch (JSONException e) {
                        response.status.message = e.getMessage();
                    }
                }
            }
        } else {
            response.status.message = "Invalid Url";
        }

        return response;
    }

    /**
     * Holds the outcome of one request; secretKey stays null unless a c_sk reply was decrypted.
     */
    public class SecretKeyResponse {
        public FrontiaNetworkStatus status = new FrontiaNetworkStatus();
        public String secretKey = null;
    }


}
