/*
 * Stand-in (stubs/sdk) for the push channel client of Baidu's push SDK, written from its callers. The
 * push channel is a service that is not rebuilt here: starting work and location reporting do
 * nothing, and the tags set are only kept in memory.
 */
package com.baidu.android.pushservice.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static final List<String> tags = new ArrayList<String>();

    public static void sdkStartWork(Context context, String apiKey, int mode) {
    }

    public static void startWork(Context context, int mode, String apiKey) {
    }

    public static void enableLbs(Context context) {
    }

    public static void disableLbs(Context context) {
    }

    public static synchronized void setTags(Context context, List<String> newTags) {
        for (String tag : newTags) {
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
    }

    public static synchronized void delTags(Context context, List<String> oldTags) {
        tags.removeAll(oldTags);
    }

    public static synchronized List<String> listTags(Context context) {
        return new ArrayList<String>(tags);
    }
}
