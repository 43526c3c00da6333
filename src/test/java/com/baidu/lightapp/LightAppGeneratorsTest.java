/*
 * Tests AppTokenManager and SecretKeyManager, which fetch tokens and keys synchronously, and
 * AppTokenGenerator and SecretKeyGenerator, which answer through listeners. Apps and their secrets
 * are registered on the server from AppRun.server() before any fetch. The tests cover token
 * caching by scope list, refetch after expiry, a wrong secret, and an immediate failure when there
 * is no active network.
 */
package com.baidu.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.almeren.cartracing.AppRun;
import com.baidu.frontia.base.impl.FrontiaImpl;
import com.baidu.lightapp.AppTokenManager.AppTokenGenerator;
import com.baidu.lightapp.AppTokenManager.AppTokenManager;
import com.baidu.lightapp.SecretKeyManager.SecretKeyGenerator;
import com.baidu.lightapp.SecretKeyManager.SecretKeyManager;

import cartracing.server.ReplacementServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the replacement server's TLS runs on the JDK's own providers
public class LightAppGeneratorsTest {

    /** What a token or key listener is told: the value, or "code message". */
    private static class Outcome implements AppTokenGenerator.LightAppTokenListener, SecretKeyGenerator.LightAppSKListener {
        /**
         * One field serves both listener kinds. It stays null until a callback runs, which is what
         * waitUntil watches for.
         */
        String told;

        public void onSuccess(String value) {
            told = value;
        }

        public void onFailure(int errorCode, String errorMessage) {
            told = errorCode + " " + errorMessage;
        }
    }

    @Test
    public void appTokenAndSecretKeyAreFetchedSyncAndAsync() {
        ReplacementServer server = AppRun.server();
        // The two apps are registered with their secrets, and every token or key request below
        // names one of them.
        server.add("apps", "ak", "host-ak", "secret", "host-secret");
        server.add("apps", "ak", "light-ak", "secret", "light-secret");
        Application app = RuntimeEnvironment.getApplication();
        FrontiaImpl.get().setAppContext(app);

        AppTokenManager tokens = AppTokenManager.newInstance(app);
        String token = tokens.getTokenByApiKey("light-ak", "light-secret", Arrays.asList("basic"));
        assertNotNull(token);
        // A second request with the same scope list must return the same token, so it is served
        // from a cache.
        assertEquals(token, tokens.getTokenByApiKey("light-ak", "light-secret", Arrays.asList("basic")));
        // Adding "pcs" to the scopes changes the request, so a different token is expected.
        assertNotEquals(token, tokens.getTokenByApiKey("light-ak", "light-secret", Arrays.asList("basic", "pcs")));
        // A wrong secret yields null, not an exception.
        assertNull(tokens.getTokenByApiKey("host-ak", "wrong", null));
        SecretKeyManager keys = SecretKeyManager.newInstance(app);
        // The key is looked up on behalf of the host app, so the host key is set before the light
        // app's secret is asked for.
        keys.setHostApiKey("host-ak");
        assertEquals("light-secret", keys.getSecretKeyByApiKey("light-ak"));

        Outcome outcome = new Outcome();
        new AppTokenGenerator().getLightAppToken("light-ak", "light-secret", null, outcome);
        AppRun.waitUntil(() -> outcome.told != null);
        // The async token is checked only by its length, 36 characters.
        assertEquals(36, outcome.told.length());
        // The field is reset so that the next wait ends on the secret-key callback, not on the
        // token still stored.
        outcome.told = null;
        new SecretKeyGenerator().getLightAppSK("host-ak", "light-ak", outcome);
        AppRun.waitUntil(() -> outcome.told != null);
        assertEquals("light-secret", outcome.told);
    }

    @Test
    public void expiredAppTokenIsFetchedAgain() {
        // This app's token has an expires_in of 1, so a cached token soon becomes stale.
        AppRun.server().add("apps", "ak", "short-ak", "secret", "short-secret", "expires_in", "1");
        AppTokenManager tokens = AppTokenManager.newInstance(RuntimeEnvironment.getApplication());
        List<String> basic = Arrays.asList("basic");
        String token = tokens.getTokenByApiKey("short-ak", "short-secret", basic);
        assertNotNull(token);

        // Polling continues until the manager returns a token different from the first one, which
        // shows the expired entry was fetched again.
        AppRun.waitUntil(() -> !token.equals(tokens.getTokenByApiKey("short-ak", "short-secret", basic)));
        assertNotEquals(token, tokens.getTokenByApiKey("short-ak", "short-secret", basic));
    }

    @Test
    public void asyncTokenAndSecretKeyWithoutNetworkFailAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        FrontiaImpl.get().setAppContext(app);
        // With no active network, both generators must fail before any request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Anonymous classes can only capture effectively final locals, so results go into slots of
        // a final array: slot 0 for the token and slot 1 for the key.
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
        // Both assertions run straight after the calls with no waiting, so the failure callbacks
        // must run synchronously inside the calls.
        assertEquals("-1 The network is not available.", outcome[0]);
        assertEquals("-1 The network is not available.", outcome[1]);
    }
}
