/* Stand-in for the old Weibo SDK (the one served has another API; a sign-in service is not rebuilt).
 * shareMessage starts the Weibo client with the message; doResultIntent reads the code of its
 * reply (EXTRA_RESP_ERRCODE: 0 success, 1 cancel, other failure). */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
        return appKey != null;
    }

    /**
     * clientOnly is ignored: this always starts the Weibo client, and startActivity throws if it
     * is missing, whereas the Weibo SDK shares through a web page when clientOnly is false and the
     * client is absent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        WebpageObject page = message.mediaObject;
        activity.startActivity(new Intent(ACTION_SHARE).setPackage("com.sina.weibo")
                .putExtra("appKey", appKey)
                .putExtra("identify", page.identify)
                .putExtra("title", page.title)
                .putExtra("description", page.description)
                .putExtra("actionUrl", page.actionUrl)
                .putExtra("defaultText", page.defaultText)
                .putExtra("thumbData", page.thumbData));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (!intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_RESP_ERRCODE, -1);
        if (code == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (code == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
