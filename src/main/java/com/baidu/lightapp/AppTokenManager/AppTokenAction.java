/*
 * Requests an application access token with the OAuth 2.0 client-credentials grant and turns the
 * JSON reply into an AppTokenResponse. fetchToken puts the grant type, API key, secret and
 * optional scopes into the query string and posts it through the inherited sendHttpRequest. It
 * then fills the response either from an error_code reply or from an access_token reply. Parse,
 * I/O and JSON failures are not thrown; they only set the status message, so callers check
 * status.errorCode instead of catching exceptions.
 */
package com.baidu.lightapp.AppTokenManager;

import android.util.Log;

import com.baidu.lightapp.base.LightAppActionBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class AppTokenAction extends LightAppActionBase {

    /**
     * log标识，标记是处理的哪个事务
     */
    private String logTag = "[AppTokenAction]";

    /**
     * token请求url
     */
    private final String tokenUrl = "https://openapi.baidu.com/oauth/2.0/token";

    private static final String grantTypeKey = "grant_type";
    private static final String clientCredentialsValue = "client_credentials";
    private static final String clientIdKey = "client_id";
    private static final String clientSecretKey = "client_secret";
    private static final String scopeKey = "scope";

    AppTokenAction() {
    }

    /**
     * Builds the request, sends it and maps the reply. A body with error_code sets that code and,
     * if present, error_msg; a body with access_token fills every token field and sets errorCode
     * to 0. A body with neither key leaves errorCode as FrontiaNetworkStatus created it, with only
     * the transport message set.
     */
    public AppTokenResponse fetchToken(String apiKey, String appSecretKey, List<String> scope) {
        AppTokenResponse response = new AppTokenResponse();
        ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        urlParams.add(new BasicNameValuePair(grantTypeKey, clientCredentialsValue));
        urlParams.add(new BasicNameValuePair(clientIdKey, apiKey));
        urlParams.add(new BasicNameValuePair(clientSecretKey, appSecretKey));
        // Scopes are joined with single spaces and the trailing space is trimmed, so
        // ["basic","email"] becomes "basic email". A null or empty list sends no scope parameter
        // at all.
        if (scope != null && scope.size() > 0) {
            String scopeValues = "";
            for (String s : scope) {
                scopeValues += s;
                scopeValues += " "; // 多个权限以空格分隔
            }
            urlParams.add(new BasicNameValuePair(scopeKey, scopeValues.trim()));
        }

        // The parameters travel in the query string of a POST, not in its body.
        String url = tokenUrl + "?" + super.buildParams(urlParams);
        Log.d(logTag, "post url:" + tokenUrl);

        if (url != null && url.length() > 0) {
            PCSRawHTTPResponse pcsResponse = super.sendHttpRequest(new HttpPost(url));
            if (pcsResponse != null) {
                // The transport message is copied first so it is still there when the body cannot
                // be parsed; a later error_msg or exception message overwrites it.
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
                            } else if(responseObject.has("access_token")) {
                                response.accessToken = responseObject.getString("access_token");
                                // All four fields are read with get methods, so a reply missing
                                // refresh_token, expires_in or scope throws a JSONException, which
                                // is caught below, after accessToken has already been set and
                                // before errorCode becomes 0.
                                response.refreshToken = responseObject.getString("refresh_token");
                                // expires_in is in seconds; AppTokenManager multiplies it by 1000
                                // and adds it to requestTime.
                                response.experis = responseObject.getLong("expires_in");
                                response.scope = responseObject.getString("scope");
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
     * Holds one token reply. requestTime is stamped when this object is created, just before the
     * request is sent, so expiry is counted from that moment.
     */
    public class AppTokenResponse {
        public FrontiaNetworkStatus status = new FrontiaNetworkStatus();
        public String accessToken = null;
        public String refreshToken = null;
        public long experis = 0;
        public long requestTime = System.currentTimeMillis();
        public String scope = null;
    }

}
