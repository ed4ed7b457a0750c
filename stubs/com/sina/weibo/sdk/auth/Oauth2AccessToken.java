/* Stand-in for the old Weibo SDK (the one served has another API; a sign-in service is not rebuilt). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String uid, String token, String refreshToken, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresTime = expiresTime;
    }

    /** The reply's fields; expires_in counts seconds from now. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token", ""),
                values.getString("refresh_token", ""), System.currentTimeMillis() + expiresIn * 1000);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
