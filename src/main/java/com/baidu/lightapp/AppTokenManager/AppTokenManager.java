/*
 * Keeps one process-wide cache of access tokens keyed by API key. It fetches a new token
 * synchronously when none is cached, when the scope differs or when the cached token has expired.
 * newInstance builds the single instance with double-checked locking. getTokenByApiKey reads and
 * writes the HashMap with no lock of its own.
 */
package com.baidu.lightapp.AppTokenManager;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTokenManager {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 缓存token
     */
    private Map<String, AppTokenAction.AppTokenResponse> tokenCache;

    /**
     * 单例变量
     */
    private static AppTokenManager instance = null;

    private String logTag = "[AppTokenManager]";

    /**
     * Goes through AppTokenGenerator.appTokenRequest, which blocks on the network, so
     * getTokenByApiKey has to run off the main thread.
     */
    private AppTokenAction.AppTokenResponse requestToken(String appId, String appSecret, List<String> scopes) {
        AppTokenGenerator generator = new AppTokenGenerator();
        return generator.appTokenRequest(appId, appSecret, scopes);
    }

    private AppTokenManager(Context context) {
        this.context = context;
        tokenCache = new HashMap<String, AppTokenAction.AppTokenResponse>();
    }

    /**
     * Only the context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static AppTokenManager newInstance(Context context) {

        if (instance == null) {
            synchronized (AppTokenManager.class) {
                if (instance == null) {
                    instance = new AppTokenManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns the cached token if its stored scope matches the requested one, ignoring case, and
     * it has not expired; otherwise it requests a new token. A failed refresh returns null but
     * leaves the old entry in the cache.
     */
    public String getTokenByApiKey(String apiKey, String appSecret, List<String> scopes) {
        String result = null;
        if (tokenCache.containsKey(apiKey)) {
            AppTokenAction.AppTokenResponse response = tokenCache.get(apiKey);
            String scopeValues = "";
            // Scopes are joined exactly as AppTokenAction joins them so the strings compare equal:
            // ["a","b"] gives "a b", and null or empty gives "".
            if (scopes != null && scopes.size() > 0) {
                for (String s : scopes) {
                    scopeValues += s;
                    scopeValues += " "; // 多个权限以空格分隔
                }
            }
            // Expiry example: requestTime 1,000,000 ms and experis 3600 s give a deadline of
            // 1,000,000 + 3,600,000 = 4,600,000 ms.
            if (response.scope.equalsIgnoreCase(scopeValues.trim())
                    && System.currentTimeMillis() < response.requestTime + response.experis * 1000) {
                result = response.accessToken;
            } else {
                response = requestToken(apiKey, appSecret, scopes);
                if (response != null && response.accessToken != null && response.accessToken.length() > 0) {
                    tokenCache.put(apiKey, response);
                    result = response.accessToken;
                } else {
                    result = null;
                }
            }
        } else {
            // Only responses with a non-empty access token are cached, so a failed fetch is tried
            // again on the next call.
            AppTokenAction.AppTokenResponse response = requestToken(apiKey, appSecret, scopes);
            if (response != null && response.accessToken != null && response.accessToken.length() > 0) {
                tokenCache.put(apiKey, response);
                result = response.accessToken;
            }
        }

        return result;
    }
}
