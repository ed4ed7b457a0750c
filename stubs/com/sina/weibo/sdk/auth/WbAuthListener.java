/* Stand-in for the old Weibo SDK (the one served has another API; a sign-in service is not rebuilt). */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
