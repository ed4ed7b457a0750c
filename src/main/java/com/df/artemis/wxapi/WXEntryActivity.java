/*
 * Receives the results that the WeChat app sends back after a login, payment or share request, and
 * forwards them to JavaScript through the static success and error callbacks held by WeixinModule.
 * onCreate and onNewIntent both pass the incoming intent to the WeChat API object, which calls
 * onReq or onResp on this activity. onResp turns each failure code into a fixed message for error.
 * On success it either hands the login data to auth or invokes success with no arguments. The
 * activity finishes after handling any request or response.
 */
package com.df.artemis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.df.artemis.MainActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvedex.WeixinModule;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String LOG_TAG = "WXEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent when the activity receives a new intent while
     * still alive.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, null);
        // The app id comes from the properties held statically by MainActivity under the key
        // wechatAppId.
        api.registerApp(MainActivity.properties.getProperty("wechatAppId"));
        if (api == null) {
            startMainActivity();
        } else {
            // handleIntent reads the WeChat result carried by the intent and dispatches it to
            // onReq or onResp on this handler.
            api.handleIntent(this.getIntent(), this);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Failure codes are checked first; each one sends its fixed message to WeixinModule.error,
        // breaks, and reaches the finish at the end of the method.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_COMM:  //一般错误
                WeixinModule.error.invoke("普通错误类型");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //取消分享
                WeixinModule.error.invoke("用户点击取消并返回");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:  //验证失败
                WeixinModule.error.invoke("授权失败");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:  //分享发送失败
                WeixinModule.error.invoke("发送失败");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:  //分享不支持
                WeixinModule.error.invoke("微信不支持");
                break;
            // The response type is examined only for ERR_OK: login responses go through auth to
            // deliver their data, while payment and every other type report success with no
            // payload.
            case BaseResp.ErrCode.ERR_OK: //验证成功,分享成功
                switch (baseResp.getType()) {
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        WeixinModule.success.invoke();
                        finish();
                        break;
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        auth(baseResp);
                        finish();
                        break;
                    default:
                        WeixinModule.success.invoke();
                        finish();
                        break;
                }
                // Return skips the trailing finish, because each inner branch has already called
                // it.
                return;
            // Codes not listed above report nothing to JavaScript and only close the activity.
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (api == null) {
            startMainActivity();
        } else {
            // setIntent makes later getIntent calls return this newer intent instead of the one
            // from onCreate.
            this.setIntent(intent);
            api.handleIntent(intent, this);
        }
    }

    /**
     * Starts an activity of this app in a new task, identified only by the package name, with no
     * component or action set.
     */
    protected void startMainActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().startActivity(intent);
    }

    protected void auth(BaseResp baseResp) {
        // The cast matches how auth is reached, since onResp calls it only for COMMAND_SENDAUTH
        // responses.
        SendAuth.Resp res = (SendAuth.Resp) baseResp;
        WritableMap response = Arguments.createMap();
        response.putString("code", res.code);
        response.putString("state", res.state);
        response.putString("country", res.country);
        response.putString("lang", res.lang);

        // The JS success callback receives a map with the code, state, country and lang fields as
        // strings.
        WeixinModule.success.invoke(response);
    }
}
