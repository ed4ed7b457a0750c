/*
 * Stand-in for the QQ SDK (no registry serves it; a sign-in service is not rebuilt). Login and the
 * shares start the QQ client for a result; onActivityResultData reads the client's reply: a
 * cancel, an error (EXTRA_ERROR_CODE, EXTRA_ERROR_MSG, EXTRA_ERROR_DETAIL) or the JSON answer
 * (EXTRA_RESPONSE). A login's answer is kept as the session until it expires or logout.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "action_login";
    public static final String ACTION_SHARE_TO_QQ = "shareToQQ";
    public static final String ACTION_SHARE_TO_QZONE = "shareToQzone";
    public static final String ACTION_ADD_TO_QQFAVORITES = "addToQQFavorites";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_QQ_FAVORITES = 10105;
    public static final String EXTRA_RESPONSE = "key_response";
    public static final String EXTRA_ERROR_CODE = "key_error_code";
    public static final String EXTRA_ERROR_MSG = "key_error_msg";
    public static final String EXTRA_ERROR_DETAIL = "key_error_detail";

    private static Tencent current;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        current = new Tencent(appId);
        return current;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds that the session has left. */
    public long getExpiresIn() {
        return (expiresAt - System.currentTimeMillis()) / 1000;
    }

    /**
     * The scope and listener are ignored and the QQ client is always started, so this throws if QQ
     * is not installed; the QQ SDK asks for the given scope and, without the client, signs in
     * through a web page.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        startClient(activity, ACTION_LOGIN, new Bundle(), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startClient(activity, ACTION_SHARE_TO_QQ, params, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startClient(activity, ACTION_SHARE_TO_QZONE, params, REQUEST_QZONE_SHARE);
    }

    public void addToQQFavorites(Activity activity, Bundle params, IUiListener listener) {
        startClient(activity, ACTION_ADD_TO_QQFAVORITES, params, REQUEST_QQ_FAVORITES);
    }

    /** Whether the QQ client, which signs in without a web page, is installed. */
    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void releaseResource() {
    }

    private void startClient(Activity activity, String action, Bundle params, int requestCode) {
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Returns whether the result was one of the QQ client's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_QQ_FAVORITES) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            try {
                JSONObject response = new JSONObject(String.valueOf(data.getStringExtra(EXTRA_RESPONSE)));
                if (requestCode == REQUEST_LOGIN && current != null) {
                    current.openId = response.getString("openid");
                    current.accessToken = response.getString("access_token");
                    current.expiresAt = System.currentTimeMillis() + response.getLong("expires_in") * 1000;
                }
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "json error", e.getMessage()));
            }
        }
        return true;
    }
}
