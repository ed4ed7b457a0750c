/* Stand-in for the old Weibo SDK (the one served has another API; a sign-in service is not rebuilt).
 * Keeps the token in shared preferences. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null token throws here; the Weibo SDK's version returns without writing when the context
     * or token is null.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        preferences(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = preferences(context);
        return new Oauth2AccessToken(pref.getString("uid", ""), pref.getString("access_token", ""),
                pref.getString("refresh_token", ""), pref.getLong("expires_in", 0));
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
