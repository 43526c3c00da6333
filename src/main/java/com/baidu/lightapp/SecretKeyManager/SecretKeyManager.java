/*
 * Caches secret keys per light-app API key for the life of the process. Missing keys are fetched
 * synchronously through SecretKeyGenerator.skRequest, using the stored host API key. The single
 * instance comes from newInstance. setHostApiKey changes the key used for later fetches but does
 * not clear keys already cached.
 */
package com.baidu.lightapp.SecretKeyManager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SecretKeyManager {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 缓存secret key
     */
    private Map<String, String> secretKeyCache;

    /**
     * 单例变量
     */
    private static SecretKeyManager instance = null;

    private String hostApiKey;

    /**
     * Returns null when there is no response or the response carries no secret key, so a failed
     * fetch looks the same as an absent key.
     */
    private String requestSecretKey(String apiKey) {
        String result = null;
        SecretKeyGenerator generator = new SecretKeyGenerator();
        SecretKeyAction.SecretKeyResponse response = generator.skRequest(hostApiKey, apiKey);
        if (response != null) {
            result = response.secretKey;
        }

        return result;
    }

    private SecretKeyManager(Context context) {
        this.context = context;
        secretKeyCache = new HashMap<String, String>();
        hostApiKey = "YOUR_HOST_API_KEY";
    }

    /**
     * Double-checked creation; only the context from the first call is kept.
     */
    public static SecretKeyManager newInstance(Context context) {

        if (instance == null) {
            synchronized (SecretKeyManager.class) {
                if (instance == null) {
                    instance = new SecretKeyManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Blocks on the network when the key is not cached, so it has to run off the main thread. Null
     * or empty results are not cached and are fetched again on the next call.
     */
    public String getSecretKeyByApiKey(String apiKey) {
        String result = null;
        if (secretKeyCache.containsKey(apiKey)) {
            result = secretKeyCache.get(apiKey);
        } else {
            result = requestSecretKey(apiKey);
            if (result != null && result.length() > 0) {
                secretKeyCache.put(apiKey, result);
            }
        }

        return result;
    }

    public void setHostApiKey(String apiKey) {
        hostApiKey = apiKey;
    }
}
