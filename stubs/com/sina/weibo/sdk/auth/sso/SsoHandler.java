/* Stand-in for the old Weibo SDK (the one served has another API; a sign-in service is not rebuilt).
 * authorize starts the Weibo client for a result; authorizeCallBack reads its reply: a cancel, an
 * error ("error", described by "error_description") or the token's fields, which are then kept. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        AuthInfo info = WbSdk.getAuthInfo();
        Intent intent = new Intent().setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity")
                .putExtra("appKey", info.getAppKey())
                .putExtra("redirectUri", info.getRedirectUrl())
                .putExtra("scope", info.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.hasExtra("error")) {
            listener.onFailure(new WbConnectErrorMessage(data.getStringExtra("error_description")));
        } else {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data.getExtras());
            AccessTokenKeeper.writeAccessToken(activity, token);
            listener.onSuccess(token);
        }
    }
}
