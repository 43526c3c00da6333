/*
 * Sends a JSON command to a fixed URL as an HTTP POST with Basic authorization, and turns the
 * reply into a CmdResult. That result carries either the server's response_params object or an
 * error code and message. The constructor fixes the URL and builds the auth header once.
 * setRequesOwner optionally stores a requester that exec adds to packets lacking one, and exec
 * then sends the request and hands the parsed body to parseResponse. exec catches its own failures
 * and reports them as a CmdResult with code -1.
 */
package com.baidu.frontia.base.impl;

import android.util.Base64;

import com.baidu.frontia.base.httpclient.HttpRequest;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontiaCmd {
    private final String     tag              = FrontiaCmd.class.getSimpleName();

    private static final String REQUESTER_KEY     = "requester";

    private static final String RESPONSE_PARAMS_KEY = "response_params";

    private static final String ERROR_CODE_KEY    = "error_code";

    private static final String ERROR_MSG_KEY     = "error_msg";

    private String url;
    private String authHeader;

    private String requester = null;

    public FrontiaCmd(String url, String ak) {
        this.url = url;
        // The header value is "Basic " followed by the Base64 of "Application:" plus the key, with
        // NO_WRAP so no line break ends up inside the header.
        this.authHeader = "Basic "
                + Base64.encodeToString(("Application:" + ak).getBytes(), Base64.NO_WRAP); 
    }

    /**
     * A reply counts as success only when it has a response_params key. Otherwise error_code and
     * error_msg are read, defaulting to 0 and "" when absent. So a reply of {} gives CmdResult(0,
     * ""), which still reports errorOccur() as true because no response object is set.
     */
    private CmdResult parseResponse(JSONObject response) throws JSONException {
        CmdResult cmdResult;
        // 请求异常情況
        if (!response.has(RESPONSE_PARAMS_KEY)) {

            int errorCode = response.has(ERROR_CODE_KEY) ? response.getInt(ERROR_CODE_KEY)
                    : 0;
            String errorMsg =  response.has(ERROR_MSG_KEY) ? response
                    .getString(ERROR_MSG_KEY) : "";
            cmdResult = new CmdResult(errorCode, errorMsg);
        } else {
            // getJSONObject throws JSONException when response_params is not an object; exec
            // catches that as a badly formatted reply.
            JSONObject responseParams = response.getJSONObject(RESPONSE_PARAMS_KEY);
            cmdResult = new CmdResult(responseParams);
        }
        return cmdResult;
    }

    public CmdResult exec(JSONObject cmdPacket) {
        CmdResult cmdResult = null;
        if (cmdPacket != null) {
            // The stored requester is added only when it is non-empty and the packet has no
            // requester of its own, so a value already in the packet wins. The caller's JSONObject
            // itself is modified.
            if (requester != null && requester.length() > 0 && !cmdPacket.has(REQUESTER_KEY)) {
                try {
                    cmdPacket.put(REQUESTER_KEY, requester);
                } catch (JSONException e) {
                    return new CmdResult(-1, "bad args.");

                }
            }
            String packet = cmdPacket.toString();

            // The entity length is the byte count from the default charset, not the character
            // count of the string.
            byte[] b = packet.getBytes();
            HttpPost request = new HttpPost(url); 
            request.addHeader("Content-Type", "application/json");
            request.addHeader("Authorization", authHeader);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            InputStreamEntity reqEntity = new InputStreamEntity(bais, b.length);
            request.setEntity(reqEntity);

            HttpResponse response = HttpRequest.executeHttpRequest(request);
            // A null response from executeHttpRequest is reported as a timeout.
            if (response != null) {
                HttpEntity resEntity = response.getEntity();
                if (null != resEntity) {
                    JSONObject responseObj;
                    try {
                        responseObj = new JSONObject(EntityUtils.toString(resEntity));
                        cmdResult = parseResponse(responseObj);
                    } catch (Exception e) {
                        cmdResult = new CmdResult(-1, "server response bad format");
                    }
                } else {
                    cmdResult = new CmdResult(-1, "server response bad format");
                }
            } else {
                cmdResult = new CmdResult(-1, "request timeout");
            }
        } else {
            cmdResult = new CmdResult(-1, "bad args.");
        }
        return cmdResult;
    }

    public void setRequesOwner(String owner) {
        requester = owner;
    }

    /**
     * errorOccur() depends only on whether a response object was set, not on errorCode. The error
     * constructor leaves response null, while the success constructor keeps errorCode 0 and
     * errorMessage "".
     */
    public static class CmdResult {
        private int         errorCode    = 0;
        private String      errorMessage = "";

        private JSONObject response;

        public boolean errorOccur() {
            return null == response;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public JSONObject getResponse() {
            return response;
        }

        public CmdResult(int errCode, String errMessage) {
            errorCode = errCode;
            errorMessage = errMessage;
        }

        public CmdResult(JSONObject response) {
            this.response = response;
        }

    }
}
