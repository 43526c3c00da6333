/*
 * Wraps the blocking secret-key request in an AsyncTask and reports the result through
 * LightAppSKListener. getLightAppSK checks the network and starts a SecretKeyRequestTask, whose
 * doInBackground calls skRequest on a worker thread. Its onPostExecute records a statistics event
 * and calls onSuccess or onFailure on the UI thread. skRequest itself blocks, and SecretKeyManager
 * calls it directly.
 */
package com.baidu.lightapp.SecretKeyManager;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.frontia.base.check.NetworkCheck;
import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.frontia.base.stat.StatUtils;

public class SecretKeyGenerator {

    /**
     * Obtained from FrontiaImpl at construction; used for the network check and the statistics
     * calls.
     */
    private Context context = FrontiaImpl.get().getAppContext();


    public interface LightAppSKListener {
        public void onSuccess(String sk);
        public void onFailure(int errorCode, String errorMessage);
    }

    /**
     * Each call builds a new SecretKeyAction and runs on the caller's thread; nothing is cached
     * here.
     */
    public SecretKeyAction.SecretKeyResponse skRequest(String ak, String lightAk) {
        SecretKeyAction action = new SecretKeyAction();
        return action.requestSecretKey(ak, lightAk);
    }

    private class SecretKeyRequestTask extends AsyncTask<Object, Integer, SecretKeyAction.SecretKeyResponse> {

        String ak = null;
        String lightAk = null;
        long startTime = 0;
        String logMessage = null;
        LightAppSKListener listener;

        /**
         * logMessage is built once from both keys and reused in whichever statistics entry
         * onPostExecute records.
         */
        SecretKeyRequestTask(String ak, String lightAk, LightAppSKListener listener) {
            this.ak = ak;
            this.lightAk = lightAk;
            this.listener = listener;
            this.logMessage = "ak = " + this.ak + " plugin ak = " + this.lightAk;
        }

        @Override
        protected SecretKeyAction.SecretKeyResponse doInBackground(Object... params) {
            // Timing starts just before the blocking request, so the recorded duration covers the
            // network call.
            startTime = System.currentTimeMillis();
            return skRequest(ak, lightAk);
        }

        @Override
        protected void onPostExecute(SecretKeyAction.SecretKeyResponse result) {
            super.onPostExecute(result);
            if (listener != null) {
                // Only errorCode 0 is success; the failure path records the status code and
                // message before calling onFailure.
                if (result.status.errorCode == 0) {
                    StatUtils.insertBehavior(context, "010202", 0, logMessage, "Success", startTime);
                    listener.onSuccess(result.secretKey);
                } else {
                    StatUtils.insertBehavior(context, "010406", result.status.errorCode, logMessage, result.status.message, startTime);
                    listener.onFailure(result.status.errorCode, result.status.message);
                }
            }
        }
    }

    /**
     * A null listener makes this call do nothing. Without a network, onFailure(-1, ...) runs
     * synchronously and no task starts.
     */
    public void getLightAppSK(String ak, String lightAppAk, LightAppSKListener listener) {
        if (listener != null) {
            if (NetworkCheck.isNetworkAvailable(this.context)) {
                SecretKeyRequestTask task = new SecretKeyRequestTask(ak, lightAppAk, listener);
                task.execute();
            } else {
                listener.onFailure(-1, "The network is not available.");
            }
        }
    }
}
