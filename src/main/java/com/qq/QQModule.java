/*
 * Exposes QQ login, logout, sharing to QQ and Qzone, adding to QQ Favorites and a client-installed
 * check to JavaScript as the native module "QQ", wrapping a Tencent SDK object. initModule must
 * run first, because the other bridge methods use the static mTencent that it creates. Each login
 * or share call stores its JS callbacks in the static success and error fields and puts a fresh
 * IUiListener in listener. The SDK reports back to that listener, either directly or through
 * onActivityResult, and the listener invokes the stored callbacks. A new call therefore replaces
 * the callbacks and the listener of any call still pending.
 */
package com.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.common.activitylistener.ActivityListener;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class QQModule extends ReactContextBaseJavaModule implements ActivityListener, ActivityEventListener {

    // 常量
    private final static String QQ_RESPONSE_ERROR="QQ响应错误";
    /**
     * Passed to error by all four listeners when the user cancels.
     */
    private final static String QQ_CANCEL_BY_USER = "用户取消";
    private final static String QQ_CLIENT_NOT_INSTALLED_ERROR = "应用程序 QQ 未安装";
    /**
     * Sent by addToQQFavorites when appName, imageUrl or title is an empty string.
     */
    private final static String QQ_PARAM_ERROR = "参数不正确";
    private final static String QQFAVORITES_CANCEL = "QQ收藏被取消";
    private final static String QZONE_SHARE_CANCEL = "QQ空间分享被取消";
    private final static String TITLE_IS_EMPTY = "分享主题为空";
    private final static String URL_IS_EMPTY = "分享链接为空";

    /**
     * Used to create the Tencent instance, to log out, and to register this module for activity
     * results.
     */
    ReactApplicationContext mReactContext;
    private static final String TAG = "QQModule";


    // JS回调
    public static Callback success;
    /**
     * Static, so the inner listener classes read whichever callbacks the most recent login or
     * share call stored; each such call overwrites success and error before starting.
     */
    public static Callback error;

    /**
     * Shared by all instances of the module and null until initModule runs.
     */
    private static Tencent mTencent;
    /**
     * Only the qqAppId key is read from it.
     */
    private Properties config;
    // 当前操作的回调监听
    private IUiListener listener;

    public QQModule(ReactApplicationContext reactContext, Properties config) {
        super(reactContext);
        mReactContext = reactContext;
        this.config = config;
        // Registering here lets onActivityResult receive the results that the QQ client returns to
        // the current activity.
        mReactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void initModule() {
        String appId = config.getProperty("qqAppId");

        // 可以用自己的 Context 创建 mTencent
        mTencent = Tencent.createInstance(appId, mReactContext);
    }

    @ReactMethod
    public void ssoLogin(final Callback success, final Callback error) {
        this.success = success;
        this.error = error;
        // If the session is still valid, no login starts and success gets that session.
        if (!mTencent.isSessionValid()) {
            // Kept in the field so that onActivityResult can route the login result to this
            // listener.
            listener = new SSOLoginListener();
            mTencent.login(this.getCurrentActivity(), null, listener);
        } else {
            WritableMap map = Arguments.createMap();
            map.putString("openid", mTencent.getOpenId());
            map.putString("access_token", mTencent.getAccessToken());
            // getExpiresIn gives a number, which is turned into a string so the map matches the
            // string fields that the login listener produces.
            map.putString("expires_in", String.valueOf(mTencent.getExpiresIn()));
            success.invoke(map);
        }
    }

    @ReactMethod
    public void logout(Callback success, Callback error){
        // Any exception from the SDK logout is caught and sent to error as its toString text.
        try{
            mTencent.logout(mReactContext);
            success.invoke();
        }catch(Exception e){
            error.invoke(e.toString());
        }
    }

    @ReactMethod
    public void shareToQQ(final ReadableMap options, final Callback success, final Callback error) {
        this.success = success;
        this.error = error;

        listener = new QQShareListener();

        //图片地址
        String imageUrl = options.getString("imageUrl");

        final Bundle bundle = new Bundle();
        bundle.putString("title", options.getString("title"));

        bundle.putString("summary", options.getString("description"));//摘要

        bundle.putString("targetUrl", options.getString("url"));//分享的链接
        // Only http or https image URLs are passed on; for any other value, such as a local file
        // path, the share goes out without an image.
        if(imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
            bundle.putString("imageUrl", imageUrl);//只传网络图片地址
        }
        // appName is added only when the key exists and its value is not an empty string.
        if(options.hasKey("appName")&&! options.getString("appName").equalsIgnoreCase("")){
            bundle.putString("appName", options.getString("appName"));
        }

        //在主线程执行分享
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The share runs on the main thread through ThreadManager's handler, and listener
                // is read when the runnable runs, not when it is posted.
                mTencent.shareToQQ(getCurrentActivity(), bundle,listener);
            }
        });
    }

    @ReactMethod
    public void shareToQzone(final ReadableMap options, final Callback success, final Callback error) {
        this.success = success;
        this.error = error;

        // 1.定义分享到空间成功失败后的回调函数
        listener = new QZoneShareListener();

        //Array of URLs
        ArrayList<String> imageUrl = new ArrayList<String>();
        // Only element 0 of the imageUrl array is taken; any further images are ignored.
        imageUrl.add(options.getArray("imageUrl").getString(0));

        // 2.分享参数：只带第一张图片
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", options.getString("title"));
        bundle.putString("summary", options.getString("description"));//摘要
        bundle.putString("targetUrl", options.getString("url"));
        bundle.putStringArrayList("imageUrl", imageUrl);

        // 3.在主线程执行分享到空间
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(getCurrentActivity(), bundle,listener);
            }
        });
    }

    @ReactMethod
    public void addToQQFavorites(final ReadableMap options, final Callback success, final Callback error) {
        this.success = success;
        this.error = error;

        //1.定义分享到QQ收藏成功失败后的回调函数
        listener = new AddToQQFavoritesListener();

        //2.appName、imageUrl、title 不能为空
        if(options.getString("appName").equalsIgnoreCase("") || options.getString("imageUrl").equalsIgnoreCase("") || options.getString("title").equalsIgnoreCase("")){
            // The check runs after listener has been replaced but before the SDK is called, so on
            // bad input only error fires, with QQ_PARAM_ERROR.
            error.invoke(QQ_PARAM_ERROR);
            return;
        }
        // Unlike the other share methods, this bundle uses snake_case keys, and the SDK is called
        // on the current thread instead of being posted to the main handler.
        Bundle bundle = new Bundle();
        bundle.putString("app_name", options.getString("appName"));
        bundle.putString("title", options.getString("title"));
        bundle.putInt("req_type",1);
        bundle.putString("description", options.getString("description"));
        bundle.putString("image_url", options.getString("imageUrl"));
        bundle.putString("url", options.getString("url"));

        //3.执行分享到QQ收藏的功能
        mTencent.addToQQFavorites(this.getCurrentActivity(), bundle, listener);
    }

    @ReactMethod
    public void checkClientInstalled(Callback callback){
        // isSupportSSOLogin serves as the installed check, and the callback receives its Boolean
        // result.
        Boolean isInstalled = mTencent.isSupportSSOLogin(this.getCurrentActivity());
        callback.invoke(isInstalled);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the activity result to the listener of the latest login or share call so that its
        // callbacks fire; before any such call, listener is still null.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the SDK's resources only if initModule has created the instance.
        if (mTencent != null)
            mTencent.releaseResource();//退出的时候执行
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.QQ.
        return "QQ";
    }

    // 分享到QQ空间的回调
    private class QZoneShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // Ignores the SDK's result object and reports success with no arguments.
            success.invoke();
        }
        @Override
        public void onError(UiError uiError) {
            // When the SDK error has a message, its errorDetail is passed to error; otherwise
            // error is invoked with no arguments.
            if(uiError.errorMessage!=null){
                error.invoke(uiError.errorDetail);
            }else{
                error.invoke();
            }
        }

        @Override
        public void onCancel() {
            error.invoke(QQ_CANCEL_BY_USER);
        }
    }

    /**
     * Reports the outcome of addToQQFavorites through the shared static callbacks, using the same
     * mapping as the Qzone listener.
     */
    private class AddToQQFavoritesListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            success.invoke();
        }
        @Override
        public void onError(UiError uiError) {
            if(uiError.errorMessage!=null){
                error.invoke(uiError.errorDetail);
            }else{
                error.invoke();
            }
        }
        @Override
        public void onCancel() {
            error.invoke(QQ_CANCEL_BY_USER);
        }
    }

    /**
     * Reports the outcome of shareToQQ through the shared static callbacks, using the same mapping
     * as the other share listeners.
     */
    private class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            success.invoke();
        }
        @Override
        public void onError(UiError uiError) {
            if(uiError.errorMessage!=null){
                error.invoke(uiError.errorDetail);
            }else{
                error.invoke();
            }
        }

        @Override
        public void onCancel() {
            error.invoke(QQ_CANCEL_BY_USER);
        }
    }
    /**
     * Turns a completed login into a map of token fields for the success callback, and handles
     * errors and cancels like the share listeners.
     */
    private class SSOLoginListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Log.e(TAG, "" + o.toString());
            // The SDK's login result is cast to JSONObject, and six of its fields are copied into
            // the map as strings.
            JSONObject response = (JSONObject) o;

            WritableMap map = Arguments.createMap();
            // If any getString fails, the fields after it are skipped, but success still receives
            // the map with whatever was copied before the failure.
            try {
                map.putString("openid", response.getString("openid"));
                map.putString("access_token", response.getString("access_token"));
                map.putString("expires_in", response.getString("expires_in"));
                map.putString("pay_token", response.getString("pay_token"));
                map.putString("pfkey", response.getString("pfkey"));
                map.putString("pf", response.getString("pf"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            success.invoke(map);
        }

        @Override
        public void onError(UiError uiError) {
            if(uiError.errorMessage!=null){
                error.invoke(uiError.errorDetail);
            }else{
                error.invoke();
            }
        }

        @Override
        public void onCancel() {
            error.invoke(QQ_CANCEL_BY_USER);
        }
    }

}
