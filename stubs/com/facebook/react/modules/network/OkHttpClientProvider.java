/* Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM). */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** The one OkHttp client that React Native's networking shares. */
public class OkHttpClientProvider {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static synchronized void replaceOkHttpClient(OkHttpClient client) {
        sClient = client;
    }
}
