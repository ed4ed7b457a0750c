/*
 * Exercises QQModule through its JavaScript-facing methods, with App.Js callbacks recording what
 * JavaScript would receive. Each call makes the module start an activity for result from
 * MainActivity. answer() takes that request from the Robolectric shadow and delivers a result code
 * and reply intent back, as the client app would. Setup empties the queue of started requests
 * first, so answer() sees only the test's own. The tests check the intents sent out, which
 * callback fires and with what, and that a stored session lets a repeated login skip the client.
 */
package com.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The test plays the QQ client: it answers the request that the module started. */
@RunWith(RobolectricTestRunner.class)
public class QQTest {
    private MainActivity main;
    private QQModule qq;
    private final App.Js success = new App.Js();
    private final App.Js error = new App.Js();

    @Before
    public void start() {
        main = App.start().get();
        qq = App.module(QQModule.class);
        qq.initModule();
        // The queue is drained so that requests left over from startup are not answered as if they
        // were the test's.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the launch of MainActivity itself
        }
    }

    private static JavaOnlyMap share(Object imageUrl) {
        // imageUrl is passed through unchanged: a string for the QQ and favorites shares, an array
        // for the Qzone share.
        return JavaOnlyMap.of("title", "T", "description", "D", "url", "https://example.com", "imageUrl", imageUrl);
    }

    /** The request that the QQ client got, answered with the result; null when none was made. */
    private Intent answer(int resultCode, Intent reply) {
        // The main looper is idled first so that work the module posted has run before the request
        // is looked up.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        // receiveResult delivers the code and reply to MainActivity as the result of exactly this
        // request.
        shadowOf(main).receiveResult(request.intent, resultCode, reply);
        return request.intent;
    }

    @Test
    public void loginReturnsTheSessionUntilLogout() {
        qq.ssoLogin(success, error);
        assertEquals(Tencent.QQ_PACKAGE, answer(Activity.RESULT_CANCELED, null).getPackage());
        assertEquals("用户取消", error.arg());

        qq.ssoLogin(success, error);
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"openid\":\"o\",\"access_token\":\"t\","
                + "\"expires_in\":\"7776000\",\"pay_token\":\"p\",\"pfkey\":\"k\",\"pf\":\"f\"}"));
        // The JSON response comes back as a map with the same keys in the same order, every value
        // a string.
        assertEquals("{openid=o, access_token=t, expires_in=7776000, pay_token=p, pfkey=k, pf=f}", success.arg().toString());

        qq.ssoLogin(success, error);
        // With the session from the previous login, a third login starts no request and succeeds
        // again with the same token.
        assertNull(answer(Activity.RESULT_OK, null));
        assertEquals("t", ((ReadableMap) success.arg()).getString("access_token"));

        qq.logout(success, error);
        // The two successful logins plus logout make three success calls.
        assertEquals(3, success.calls.size());
        qq.ssoLogin(success, error);
        // After logout, a login goes to the client again, and its intent carries the login action.
        assertEquals(Tencent.ACTION_LOGIN, answer(Activity.RESULT_CANCELED, null).getAction());
    }

    @Test
    public void sharesReachSuccessOnTheClientsReply() {
        qq.shareToQQ(share("file:///a.png"), success, error);
        Intent toQQ = answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"));
        assertEquals("T", toQQ.getStringExtra("title"));
        // A local file image is not put into imageUrl for a QQ share.
        assertNull(toQQ.getStringExtra("imageUrl"));
        assertEquals(1, success.calls.size());

        qq.shareToQzone(share(JavaOnlyArray.of("https://example.com/1.png", "https://example.com/2.png")), success, error);
        Intent toQzone = answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}"));
        // Only the first of the two image URLs reaches the Qzone intent.
        assertEquals("[https://example.com/1.png]", toQzone.getStringArrayListExtra("imageUrl").toString());
        assertEquals(2, success.calls.size());

        JavaOnlyMap favorite = share("https://example.com/1.png");
        favorite.putString("appName", "A");
        qq.addToQQFavorites(favorite, success, error);
        // The favorites intent carries req_type 1.
        assertEquals(1, answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_RESPONSE, "{\"ret\":0}")).getIntExtra("req_type", 0));
        assertEquals(3, success.calls.size());

        // An empty title is refused before any request: error fires and nothing is started.
        favorite.putString("title", "");
        qq.addToQQFavorites(favorite, success, error);
        assertEquals("参数不正确", error.arg());
        assertNull(answer(Activity.RESULT_OK, null));
    }

    @Test
    public void anErrorFromTheClientReachesError() {
        qq.shareToQQ(share("https://example.com/1.png"), success, error);
        answer(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6)
                .putExtra(Tencent.EXTRA_ERROR_MSG, "bad").putExtra(Tencent.EXTRA_ERROR_DETAIL, "bad appid"));
        // error receives the client's error detail, not its message.
        assertEquals("bad appid", error.arg());
    }

    @Test
    public void clientCheckSeesAnInstalledQQ() {
        App.Js callback = new App.Js();
        qq.checkClientInstalled(callback);
        // Robolectric's package manager starts without the client, so the answer is false until a
        // PackageInfo with its package name is installed.
        assertEquals(false, callback.arg());
        PackageInfo client = new PackageInfo();
        client.packageName = Tencent.QQ_PACKAGE;
        shadowOf(main.getPackageManager()).installPackage(client);
        qq.checkClientInstalled(callback);
        assertEquals(true, callback.arg());
    }
}
