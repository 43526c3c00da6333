/*
 * Wraps the blocking token request in an AsyncTask so a caller receives the result through
 * LightAppTokenListener. getLightAppToken checks the network and starts an AppTokenRequestTask,
 * whose doInBackground calls appTokenRequest on a worker thread. Its onPostExecute then records a
 * statistics event and calls onSuccess or onFailure on the UI thread. appTokenRequest can also be
 * called directly, as AppTokenManager does, to wait for the result.
 */
package com.baidu.lightapp.AppTokenManager;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.frontia.base.check.NetworkCheck;
import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.frontia.base.stat.StatUtils;

import java.util.List;

public class AppTokenGenerator {
    /**
     * Taken from FrontiaImpl when the generator is constructed; used for the network check and the
     * statistics calls.
     */
    private Context context = FrontiaImpl.get().getAppContext();

    public interface LightAppTokenListener {
        public void onSuccess(String token);
        public void onFailure(int errorCode, String errorMessage);
    }

    /**
     * All inputs arrive through the constructor, which is why execute is called with no
     * parameters; each task instance runs once.
     */
    private class AppTokenRequestTask extends AsyncTask<Object, Integer, AppTokenAction.AppTokenResponse> {

        String appId = null;
        String appSecret = null;
        long startTime = 0;
        String logMessage = null;
        LightAppTokenListener listener;
        List<String> scopes;

        AppTokenRequestTask(String appId, String appSecret, List<String> scopes,
                            LightAppTokenListener listener) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.listener = listener;
            this.scopes = scopes;
            this.logMessage = "appId = " + this.appId + " scope " + String.valueOf(scopes);
        }

        @Override
        protected AppTokenAction.AppTokenResponse doInBackground(Object... params) {
            // The start time is taken on the worker thread just before the request, so the
            // recorded duration covers the network call.
            startTime = System.currentTimeMillis();
            return appTokenRequest(appId, appSecret, scopes);
        }

        @Override
        protected void onPostExecute(AppTokenAction.AppTokenResponse result) {
            super.onPostExecute(result);
            if (listener != null) {
                // Only errorCode 0 counts as success; any other code is recorded with its message
                // and passed to onFailure.
                if (result.status.errorCode == 0) {
                    StatUtils.insertBehavior(context, "010201", 0, logMessage, "Success", startTime);
                    listener.onSuccess(result.accessToken);
                } else {
                    StatUtils.insertBehavior(context, "010406", result.status.errorCode, logMessage, result.status.message, startTime);
                    listener.onFailure(result.status.errorCode, result.status.message);
                }
            }
        }
    }

    /**
     * Runs the request on the calling thread and blocks on network I/O, so on Android it must be
     * called off the main thread.
     */
    public AppTokenAction.AppTokenResponse appTokenRequest(String appId, String appSecret, List<String> scopes) {
        AppTokenAction action = new AppTokenAction();
        return action.fetchToken(appId, appSecret, scopes);
    }

    public void getLightAppToken(String appId, String appSecret, List<String> scopes,
                                 LightAppTokenListener listener) {

        // With a null listener nothing happens, because there would be nowhere to deliver the
        // result.
        if (listener != null) {
            if (NetworkCheck.isNetworkAvailable(this.context)) {
                AppTokenRequestTask task = new AppTokenRequestTask(appId, appSecret, scopes, listener);
                task.execute();
            } else {
                // Without a network, onFailure is called at once with -1 on the calling thread,
                // and no task is started.
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }
}
