/*
 * Bridges the push SDK's PushManager to JavaScript as the native module ZalbeVex. initPush starts
 * the SDK with this app's service classes, getClientId returns the push client id, and sendEvent
 * lets native code emit device events to JS. The React context lives in a static field set by the
 * constructor, so getClientId and sendEvent work only after the module has been constructed.
 */
package com.zalbevex;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.igexin.sdk.PushManager;

/**
 * Exposed to JS as "ZalbeVex".
 */
public class ZalbeVexModule extends ReactContextBaseJavaModule {

    public static final String EVENT_TYPE_PAYLOAD = "payload";
    public static final String EVENT_TYPE_CMD = "cmd";
    public static final String EVENT_RECEIVE_REMOTE_NOTIFICATION = "receiveRemoteNotification";

    /**
     * Static so that the static sendEvent can reach the JS event emitter without a module
     * instance; each newly built module replaces it.
     */
    private static ReactApplicationContext reactContext;

    public ZalbeVexModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "ZalbeVex";
    }

    @ReactMethod
    public void initZalbeVex() {

    }

    /**
     * Static and taking any Context, so it needs no module instance or React context.
     */
    public static void initPush(Context context) {
        PushManager.getInstance().initialize(context, ZalbeVexService.class);
        PushManager.getInstance().registerPushIntentService(context, ZalbeVexIntentService.class);
    }

    @ReactMethod
    public void getClientId(Callback callback) {
        String clientId = PushManager.getInstance().getClientid(reactContext);
        callback.invoke(clientId);
    }

    public static void sendEvent(String eventName, WritableMap params) {
        // JS listeners on the device event emitter receive params under eventName.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }
}
