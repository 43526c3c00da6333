/*
 * Keeps process-wide SDK state in a lazily created singleton: app key, context, current account,
 * push binding ids and update settings. Callers must set the context and app key before start(),
 * setCurrentAccount, setCheckForUpdatesEnabled or any update check, since these read them. start()
 * stores app info through DBManager at once, then after ten seconds runs an update check of type 1
 * and triggers DBManager sending. Update checks use an UpdateManager whose callbacks record fail,
 * not-found and success as behaviors under id "200000".
 */
package com.baidu.frontia.base.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.baidu.android.silentupdate.update.UpdateManager;
import com.baidu.frontia.base.stat.AppInfo;
import com.baidu.frontia.base.stat.DBManager;
import com.baidu.frontia.base.stat.StatUtils;

public class FrontiaImpl {

    /**
     * These event codes go into the behavior record as its numeric value under id "200000".
     */
    private static final int UPDATE_SUCCEED_EVENT = 1003;

    private static final int UPDATE_NOT_FOUND_EVENT = 1002;

    private static final int UPDATE_FAIL_EVENT = 1001;

    private String appKey;

    private Context appContext;

    private static FrontiaImpl instance;

    /**
     * Passed unchanged, with the plugin file name and app key, to every queryUpdate call.
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYAFbG0oYmKgh6o7BhZIHf1njBpZXqyWBnYz2ip3Wp+s97OeA/pTe8xebuGJHwq4xbsGQrJWepIbUVrdjm6JRmdvuJhar7/hC/UNnUkJgYdYl10OZKlvcFFgK3V7XGBPplXldDnhbgscna3JG8U3025WSxZCP5vy/8cfxsEoVx5QIDAQAB";

    private static final String PLUGIN_FILE_NAME = "plugin-deploy.jar";

    private IFrontiaAccountImpl currentAccount;

    private String pushAppId;

    private String pushChannelId;

    private String pushUserId;

    /**
     * Stays null until setSlientUpdateDebugDomain is called and is passed as the last argument of
     * queryUpdate.
     */
    private String silentUpdateDebugDomain = null;

    private boolean pushSdkBound = false;

    /**
     * Gates update types 1 and 3 only; type 0 queries regardless.
     */
    private boolean checkForUpdatesEnabled = true;

    /**
     * Creates the instance on first use under the class lock. The inner null check stops two
     * threads that both saw null from each creating an instance.
     */
    public static FrontiaImpl get() {
        if (null == instance) {
            synchronized (FrontiaImpl.class) {
                if (null == instance) {
                    instance = new FrontiaImpl();
                }
            }
        }

        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public IFrontiaAccountImpl getCurrentAccount() {
        return currentAccount;
    }

    public String getPushAppId() {
        return pushAppId;
    }

    public String getPushChannelId() {
        return pushChannelId;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public boolean isPushSdkBound() {
        return pushSdkBound;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Besides storing the flag, this records behavior "200001" with the flag as text, for example
     * "false", and the current time, so appContext must already be set.
     */
    public void setCheckForUpdatesEnabled(boolean state) {
        checkForUpdatesEnabled = state;
        StatUtils.insertBehavior(appContext, "200001", 0, String.valueOf(state), "",
                System.currentTimeMillis());
    }

    /**
     * A null account clears the current one without broadcasting. A broadcast carrying the app
     * key, package name and account id is sent only for a valid account of type USER.
     */
    public void setCurrentAccount(IFrontiaAccountImpl account) {
        currentAccount = account;
        if (null != account) {
            if (IFrontiaAccountImpl.Type.USER == account.getType() && account.isValid()) {

                Intent intent = new Intent("com.baidu.android.pushservice.action.frontia.user");
                intent.putExtra("com.baidu.android.pushservice.frontia.user.apikey", appKey);
                intent.putExtra("com.baidu.android.pushservice.frontia.user.pkgName",
                        appContext.getPackageName());
                intent.putExtra("com.baidu.android.pushservice.frontia.user.user",
                        account.getId());
                appContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * The bound flag becomes true here, and nothing in this class sets it back to false.
     */
    public void setPushSDKBoundProperty(String appId, String chanId, String userId) {
        pushAppId = appId;
        pushChannelId = chanId;
        pushUserId = userId;
        pushSdkBound = true;

    }

    public void setSlientUpdateDebugDomain(String domain) {
        silentUpdateDebugDomain = domain;
    }

    private void scheduleStartupTasks() {

        // new Handler() attaches to the calling thread's Looper, so start() must run on a thread
        // that has one, such as the main thread. The ten-second delay is given in milliseconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startPluginUpdateCheck(1);
                DBManager.triggerSend(appContext);
            }
        }, 10 * 1000L);
    }

    /**
     * The package lookups share one try block. If the package is not found, the fields after the
     * failing call stay unset, but the AppInfo is still inserted. User id is "" when there is no
     * current account.
     */
    private void reportAppInfo() {
        Context context = appContext.getApplicationContext();
        AppInfo appinfo = new AppInfo();
        appinfo.setAk(getAppKey());
        appinfo.setLightapp(1);
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        try {
            appinfo.setAppName((String) pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)));
            appinfo.setcFrom("1");
            appinfo.setPackageName(context.getPackageName());
            if (getCurrentAccount() == null) {
                appinfo.setUserId("");
            } else {
                appinfo.setUserId(getCurrentAccount().getId());

            }
            appinfo.setRsaUserId("1");
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
            appinfo.setVersionName(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DBManager.insertAPPInfo(context, appinfo);

    }

    public void silentUpdateCheck(int updateType, int delay) {
        // Like the startup task, this needs a Looper on the calling thread; delay is in
        // milliseconds.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startPluginUpdateCheck(updateType);
            }
        }, delay);
    }

    public void start() {
        reportAppInfo();
        scheduleStartupTasks();
    }

    /**
     * A fresh UpdateManager is built per call. Type 0 always queries with false, type 1 queries
     * with true only when checks are enabled, and type 3 queries with false only when enabled. Any
     * other type, for example 2, does nothing.
     */
    public void startPluginUpdateCheck(int updateType) {
        UpdateManager um = new UpdateManager() {

            @Override
            protected void onUpdateFail(String url) {
                StatUtils.insertBehavior(appContext, "200000", UPDATE_FAIL_EVENT, "", url,
                        System.currentTimeMillis());
            }

            @Override
            protected void onUpdateNotFound(String url) {
                StatUtils.insertBehavior(appContext, "200000", UPDATE_NOT_FOUND_EVENT, "", url,
                        System.currentTimeMillis());
            }

            @Override
            protected void onUpdateSucceed(String url, String feature) {
                StatUtils.insertBehavior(appContext, "200000", UPDATE_SUCCEED_EVENT, "", url,
                        System.currentTimeMillis());
            }
        };
        if (updateType == 0) {
            um.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, RSA_PUBLIC_KEY, false,
                    silentUpdateDebugDomain);
        } else if (1 == updateType) {
            if (checkForUpdatesEnabled) {
                um.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, RSA_PUBLIC_KEY, true,
                        silentUpdateDebugDomain);
            }
        } else if (3 == updateType) {
            if (checkForUpdatesEnabled) {
                um.queryUpdate(appContext, PLUGIN_FILE_NAME, appKey, RSA_PUBLIC_KEY, false,
                        silentUpdateDebugDomain);
            }
        }
    }

}
