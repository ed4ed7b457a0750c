/*
 * Tests WeixinModule by wrapping its IWXAPI in a dynamic proxy that records every sendReq argument
 * and then forwards each call to the real SDK object. That way the requests the module builds can
 * be inspected even though the WeChat app is not installed. Thumbnails come from a MockWebServer
 * serving a PNG drawn with Bitmap. Replies go the other way: WXEntryActivity and
 * WXPayEntryActivity are built and handed BaseResp objects through onResp. The App.Js callbacks
 * then show whether success or error was called, and with what.
 */
package com.talvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.df.artemis.App;
import com.df.artemis.wxapi.WXEntryActivity;
import com.df.artemis.wxapi.WXPayEntryActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    private final MockWebServer server = new MockWebServer();
    private final List<BaseReq> sent = new ArrayList<>();
    private final App.Js success = new App.Js();
    private final App.Js error = new App.Js();
    private WeixinModule weixin;

    /** Starts the app and keeps each request that the module hands to the WeChat SDK. */
    @Before
    public void start() throws Exception {
        server.start();
        App.start();
        weixin = App.module(WeixinModule.class);
        weixin.initModule();
        // The proxy wraps whatever api holds after initModule, so it has to be installed after
        // that call.
        final IWXAPI sdk = weixin.api;
        weixin.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Every method, sendReq included, still reaches the SDK, so any return value
                    // the module checks is the SDK's own.
                    return method.invoke(sdk, args);
                });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String thumbUrl() {
        // Each call queues one 300 by 200 PNG response, enough for one share's thumb.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // MockWebServer's default queue answers requests in order whatever their path.
        return server.url("/thumb.png").toString();
    }

    private static ReadableMap share(int scene, int type, String thumb) {
        return JavaOnlyMap.of("scene", scene, "message", JavaOnlyMap.of("title", "T", "description", "D",
                "thumb", thumb, "media", JavaOnlyMap.of("type", type, "webpageUrl", "https://example.com/p")));
    }

    @Test
    public void webPagesGoToTheirSceneWithTheirThumb() {
        // Each pair holds the scene code passed in and the SDK scene expected: 0, 1 and 2 map to
        // session, timeline and favorite, and an unknown 9 falls back to timeline.
        int[][] scenes = {{0, SendMessageToWX.Req.WXSceneSession}, {1, SendMessageToWX.Req.WXSceneTimeline},
                {2, SendMessageToWX.Req.WXSceneFavorite}, {9, SendMessageToWX.Req.WXSceneTimeline}};
        for (int[] scene : scenes) {
            weixin.share(share(scene[0], WeixinModule.WEBPAGE, thumbUrl()), success, error);
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
            assertEquals(scene[1], req.scene);
            assertEquals("T", req.message.title);
            assertEquals("D", req.message.description);
            assertEquals("https://example.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
        }
        assertTrue(error.calls.isEmpty());
    }

    @Test
    public void imagesAreSentWithAThumb() throws Exception {
        weixin.share(share(0, WeixinModule.IMAGE, thumbUrl()), success, error);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(req.message.thumbData.length > 0);

        server.shutdown();
        // Once the server is down the thumb fetch fails, yet the request is still sent, with
        // thumbData left null.
        weixin.share(share(0, WeixinModule.IMAGE, server.url("/gone.png").toString()), success, error);
        assertNull(((SendMessageToWX.Req) sent.get(1)).message.thumbData);
    }

    @Test
    public void aMalformedThumbIsAnErrorButThePageIsSent() {
        // A thumb that is not a URL makes error fire, but the page request is still sent, without
        // thumbData.
        weixin.share(share(0, WeixinModule.WEBPAGE, "no url"), success, error);
        assertEquals("thumb错误", error.arg());
        assertNull(((SendMessageToWX.Req) sent.get(0)).message.thumbData);
    }

    @Test
    public void loginAndPaymentRequestsGoToTheSdkThoughWeChatIsNotInstalled() {
        // No WeChat app is installed under Robolectric, so this answers false, yet the auth and
        // payment requests below still reach the SDK.
        weixin.isWXAppInstalled(success);
        assertEquals(false, success.arg());
        weixin.sendAuthRequest(success, error);
        SendAuth.Req auth = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", auth.scope);
        assertEquals("wechat", auth.state);

        weixin.sendPaymentRequest(payment(), success, error);
        PayReq pay = (PayReq) sent.get(1);
        assertEquals("p", pay.prepayId);
        // packageValue is always the fixed Sign=WXPay, and appId is the module's static
        // wechatAppId.
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals(WeixinModule.wechatAppId, pay.appId);

        // A map holding only mch_id is refused with error, and no third request is sent.
        weixin.sendPaymentRequest(JavaOnlyMap.of("mch_id", "m"), success, error);
        assertEquals("参数错误", error.arg());
        assertEquals(2, sent.size());
    }

    private static ReadableMap payment() {
        return JavaOnlyMap.of("mch_id", "m", "prepay_id", "p", "nonce", "n", "timestamp", "1", "sign", "s");
    }

    /** Hands the reply to a new WXEntryActivity, as the SDK does when WeChat answers. */
    private static boolean reply(BaseResp resp) {
        // Every reply gets a fresh activity, and the activity has to finish itself after handling
        // the reply.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        return entry.isFinishing();
    }

    private static BaseResp shareResp(int code) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = code;
        return resp;
    }

    @Test
    public void entryActivityTurnsRepliesIntoCallbacks() {
        // The callbacks from this single auth request receive every reply below, so they are not
        // dropped after the first one is used.
        weixin.sendAuthRequest(success, error);
        int[] codes = {BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_UNSUPPORT};
        String[] messages = {"普通错误类型", "用户点击取消并返回", "授权失败", "发送失败", "微信不支持"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(reply(shareResp(codes[i])));
            assertEquals(messages[i], error.arg());
        }

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "c";
        login.state = "wechat";
        login.country = "CN";
        login.lang = "zh_CN";
        assertTrue(reply(login));
        // A successful login hands success a map of code, state, country and lang, in that order.
        assertEquals("{code=c, state=wechat, country=CN, lang=zh_CN}", success.arg().toString());

        assertTrue(reply(shareResp(BaseResp.ErrCode.ERR_OK)));
        // An OK share reply calls success with no arguments.
        assertEquals(0, success.calls.get(1).length);
    }

    @Test
    public void payEntryActivityAnswersOnlyPayments() {
        weixin.sendPaymentRequest(payment(), success, error);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // Built without an intent from the SDK, the pay activity finishes at once, yet onResp
        // still works on it.
        assertTrue(pay.isFinishing());
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        pay.onResp(paid);
        assertEquals(1, success.calls.size());
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        pay.onResp(cancelled);
        assertEquals("用户点击取消并返回", error.arg());
        // A share reply sent to the pay activity reaches neither callback.
        pay.onResp(shareResp(BaseResp.ErrCode.ERR_OK));
        assertEquals(1, success.calls.size());
        assertEquals(1, error.calls.size());
    }
}
