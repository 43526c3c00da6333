package com.baidu.lightapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.lightapp.AppTokenManager.AppTokenGenerator;
import com.baidu.lightapp.SecretKeyManager.SecretKeyGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightAppGeneratorsTest {

    @Test
    public void asyncTokenAndSecretKeyWithoutNetworkFailAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        FrontiaImpl.get().setAppContext(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final String[] outcome = new String[2];

        new AppTokenGenerator().getLightAppToken("ak", "secret", null, new AppTokenGenerator.LightAppTokenListener() {
            public void onSuccess(String token) {
                outcome[0] = token;
            }

            public void onFailure(int errorCode, String errorMessage) {
                outcome[0] = errorCode + " " + errorMessage;
            }
        });
        new SecretKeyGenerator().getLightAppSK("ak", "light-ak", new SecretKeyGenerator.LightAppSKListener() {
            public void onSuccess(String sk) {
                outcome[1] = sk;
            }

            public void onFailure(int errorCode, String errorMessage) {
                outcome[1] = errorCode + " " + errorMessage;
            }
        });
        assertEquals("-1 The network is not available.", outcome[0]);
        assertEquals("-1 The network is not available.", outcome[1]);
    }
}
