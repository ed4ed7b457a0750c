/*
 * Plays the Weibo client against WeiboModule: login answers return to MainActivity as activity
 * results, and share replies arrive as new intents through the activity controller. answerLogin
 * starts ssoLogin, checks that the intent targets the Weibo client's package, and delivers the
 * given result. A successful login stores its token in AccessTokenKeeper, and logout empties it.
 */
package com.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The test plays the Weibo client: it answers what the module started. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WeiboModule weibo;
    private final App.Js success = new App.Js();
    private final App.Js error = new App.Js();

    @Before
    public void start() {
        // The controller is kept so that later tests can send new intents to the running
        // MainActivity.
        controller = App.start();
        main = controller.get();
        weibo = App.module(WeiboModule.class);
        // initModule runs before any call, since the module's calls depend on it being set up.
        weibo.initModule();
    }

    private void answerLogin(int resultCode, Intent reply) {
        weibo.ssoLogin(success, error);
        // The login must be started for a result, so that the answer comes back through
        // MainActivity's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", request.intent.getComponent().getPackageName());
        shadowOf(main).receiveResult(request.intent, resultCode, reply);
    }

    @Test
    public void loginKeepsTheTokenUntilLogout() {
        // A cancelled answer reaches the error callback with a fixed text.
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("用户取消授权", error.arg());
        // An error reply reaches the error callback with error_description appended to a fixed
        // prefix.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "21330").putExtra("error_description", "denied"));
        assertEquals("授权失败denied", error.arg());

        answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "t").putExtra("uid", "u")
                .putExtra("refresh_token", "r").putExtra("expires_in", "3600"));
        ReadableMap token = (ReadableMap) success.arg();
        // The map must start with the token, uid and refresh token in this order.
        assertTrue(token.toString().startsWith("{access_token=t, uid=u, refresh_token=r, "));
        // expires_in is turned into an absolute time in milliseconds, so 3600 seconds from now is
        // later than the current time.
        assertTrue(Long.parseLong(token.getString("expires_in")) > System.currentTimeMillis());
        assertEquals("t", AccessTokenKeeper.readAccessToken(main).getToken());

        weibo.logout();
        // After logout the stored token is an empty string.
        assertEquals("", AccessTokenKeeper.readAccessToken(main).getToken());
    }

    @Test
    public void shareStartsTheClientAndItsReplyShowsAToast() {
        weibo.share(JavaOnlyMap.of("title", "T", "imageUrl", "local.png", "url", "https://example.com",
                "defaultText", "text", "description", "D"), success, error);
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(WbShareHandler.ACTION_SHARE, shared.getAction());
        assertEquals("T", shared.getStringExtra("title"));

        // The index of each text equals the error code that must produce it.
        String[] toasts = {"分享成功", "用户取消分享", "分享失败，未知错误"};
        for (int code = 0; code < toasts.length; code++) {
            // newIntent delivers the reply to MainActivity's onNewIntent, as the client does after
            // a share.
            controller.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESP_ERRCODE, code));
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }
    }
}
