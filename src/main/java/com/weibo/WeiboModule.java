/*
 * Connects JavaScript to the Weibo SDK for SSO login and web page sharing. initModule reads
 * "weiboAppKey" from the Properties, builds the AuthInfo and installs the SDK, so it must run
 * before ssoLogin or share. ssoLogin stores the callbacks in static fields and starts
 * authorization; onActivityResult passes the result to the SsoHandler, and SelfWbAuthListener then
 * sends the token map or an error through those callbacks. share builds a web page message with a
 * downloaded thumbnail and sends it; its outcome arrives through onNewIntent and is shown only as
 * a toast.
 */
package com.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class WeiboModule extends ReactContextBaseJavaModule implements ActivityEventListener, WbShareCallback {
    private static final String TAG = "WeiboModule";
    /**
     * Set by initModule; null before it runs.
     */
    public static String APP_KEY = null;
    /**
     * Passed with SCOPE to AuthInfo in initModule.
     */
    public static final String REDIRECT_URL = "http://www.sina.com";
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";
    /**
     * 默认微博分享图标
     */
    private static final String DEFAULT_WEBPAGE_ICON = "http://www.sinaimg.cn/blog/developer/wiki/LOGO_64x64.png";

    /**
     * 封装了 "access_token"，"expires_in"，"refresh_token"，
     * 并提供了他们的管理功能
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * Created by each ssoLogin; onActivityResult forwards results only once one exists.
     */
    private SsoHandler mSsoHandler;


    // reactMethod callback
    public static Callback success;
    /**
     * With success, overwritten by every ssoLogin or share; the auth listener invokes whichever
     * pair is stored when the result comes back, while share results never reach them.
     */
    public static Callback error;

    // 其他关联的变量
    private ReactApplicationContext mReactContext;
    private AuthInfo mAuthInfo;
    private Properties config;

    private static final String AUTH_SUCCESS = "授权成功";
    private static final String AUTH_ERROR = "授权失败";
    private static final String CANCEL_AUTH_BY_USER = "用户取消授权";
    private static final String SHARE_SUCCESS = "分享成功";
    private static final String CANCEL_BY_USER = "用户取消分享";
    private static final String UNKNOWN_ERROR = "分享失败，未知错误";

    /**
     * 微博微博分享接口实例
     */
    public static WbShareHandler shareHandler;


    public WeiboModule(ReactApplicationContext reactContext, Properties config) {
        super(reactContext);
        this.mReactContext = reactContext;
        this.config = config;
        // Registering here lets onActivityResult and onNewIntent reach this module.
        this.mReactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void initModule() {
        // Null if the key is missing from the Properties.
        APP_KEY = config.getProperty("weiboAppKey");
        // 创建微博实例
        mAuthInfo = new AuthInfo(mReactContext, APP_KEY, REDIRECT_URL, SCOPE);
        WbSdk.install(mReactContext, mAuthInfo);
    }

    @ReactMethod
    public void ssoLogin(Callback success, Callback error){
        this.success = success;
        this.error = error;

        mSsoHandler = new SsoHandler(getCurrentActivity());

        // Any saved token is loaded first and replaced if authorization succeeds.
        mAccessToken = AccessTokenKeeper.readAccessToken(mReactContext);
        if (null != mSsoHandler) {
            mSsoHandler.authorize(new SelfWbAuthListener()); //SSO授权
        }
    }

    @ReactMethod
    public void logout() {
        AccessTokenKeeper.clear(mReactContext);  // 清空本地Token
        // Replaced by an empty token rather than null.
        mAccessToken = new Oauth2AccessToken();
    }

    /**
     * 登录
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
            // The token is kept on the module and then sent to JavaScript.
            mAccessToken = oauth2AccessToken;
            assembleData(mAccessToken);
        }

        @Override
        public void cancel() {
            error.invoke(CANCEL_AUTH_BY_USER);
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            // The SDK message is appended without a separator, e.g. "授权失败" followed by "xyz" gives
            // "授权失败xyz".
            error.invoke(AUTH_ERROR + wbConnectErrorMessage.getErrorMessage());
        }
    }

    /**
     * 拼装授权成功后返回到RN的数据
     */
    private void assembleData(Oauth2AccessToken accessToken) {
        // Sends four strings; the expiry is turned into text with + "", so a value of 1234 reaches
        // JavaScript as "1234".
        WritableMap params = Arguments.createMap();
        params.putString("access_token", accessToken.getToken());
        params.putString("uid", accessToken.getUid());
        params.putString("refresh_token", accessToken.getRefreshToken());
        params.putString("expires_in", accessToken.getExpiresTime() + "");
        success.invoke(params);
    }


    // Callback for onActivityResult received by the activity after firing startActivityForResult()
    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {

        // SSO 授权回调
        if (mSsoHandler != null) {
            // Every activity result is forwarded whatever its request code.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @ReactMethod
    public void share(ReadableMap options, Callback success, Callback error) {
        this.success = success;
        this.error = error;

        // A new handler per share, kept in a static field so onNewIntent can deliver the result to
        // it.
        shareHandler = new WbShareHandler(getCurrentActivity());
        shareHandler.registerApp(); // 注册应用到微博客户端
        WebpageObject mediaObject = new WebpageObject();  // WebpageObject 多媒体（网页）消息对象
        //id标识该网页
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = options.getString("title");  // 标题
        String imageUrl = options.getString("imageUrl");
        if (imageUrl == null || imageUrl.equalsIgnoreCase("") ) // 图片
        {
            Bitmap bmp = null;
            try {
                URL url = new URL(DEFAULT_WEBPAGE_ICON);
                InputStream is = url.openConnection().getInputStream();
                bmp = BitmapFactory.decodeStream(is);
                is.close();
                // On an IO failure the error is only logged and sharing goes on without a
                // thumbnail.
                mediaObject.setThumbImage(bmp);
            } catch (IOException ioex) {
                Log.e(TAG,"IO异常");
            }
        } else {
            if(imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                try {
                    URL url = new URL(imageUrl);
                    InputStream is = url.openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    mediaObject.setThumbImage(bmp);
                } catch (IOException e) {
                    Log.e(TAG,"IO异常");
                }
            }
        }
        mediaObject.actionUrl = options.getString("url"); // 网页的 url 地址
        mediaObject.defaultText = options.getString("defaultText"); // 默认文本
        mediaObject.description = options.getString("description"); // 网页的描述文本
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); //初始化微博的分享消息
        weiboMessage.mediaObject = mediaObject;
        shareHandler.shareMessage(weiboMessage, false); // false代表分享到微博
    }

    @Override
    public void onNewIntent(Intent intent) {

        // 接收微客户端博请求的数据
        if(intent != null && shareHandler != null) {
            // Runs only after share has created the handler; passing this makes one of the three
            // onWbShare methods below run.
            shareHandler.doResultIntent(intent, this);
        }
    }


    @Override
    public String getName() {
        return "Weibo";
    }


    /**
     * 分享成功时触发
     */
    @Override
    public void onWbShareSuccess() {
        // Share outcomes appear only as toasts on the current activity; the stored callbacks are
        // not invoked.
        Toast.makeText(getCurrentActivity(), SHARE_SUCCESS,Toast.LENGTH_LONG).show();
    }

    /**
     * 用户取消分享时触发
     */
    @Override
    public void onWbShareCancel() {
        Toast.makeText(getCurrentActivity(), CANCEL_BY_USER,Toast.LENGTH_LONG).show();
    }

    /**
     * 分享失败时触发
     */
    @Override
    public void onWbShareFail() {
        Toast.makeText(getCurrentActivity(), UNKNOWN_ERROR,Toast.LENGTH_LONG).show();
    }


}
