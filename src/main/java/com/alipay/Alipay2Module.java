/*
 * Exposes Alipay payment to React Native JavaScript under the name Alipay2. pay reads the order
 * string from the JS map and starts a new thread. That thread prepares its own Looper, calls the
 * SDK's blocking payV2 with the current activity, posts the result map as a message to a Handler
 * bound to that Looper, and then loops. The Handler wraps the map in PayResult, passes the result
 * status to the first callback and quits the Looper so the thread can end. getSDKVersion shows the
 * SDK version in a toast.
 */
package com.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;
import java.util.Properties;

public class Alipay2Module extends ReactContextBaseJavaModule {
    public final static String REACT_CLASS = "Alipay2";
    private ReactApplicationContext mReactContext;

    public Alipay2Module(ReactApplicationContext reactContext, Properties properties) {
        super(reactContext);
        mReactContext = reactContext;
        config = properties;
    }
    /**
     * Static, so every pay() call replaces the callbacks of any earlier call; each payment still
     * answers the callback that it was called with.
     */
    private static Callback success;
    private static Callback error;
    private Properties config;
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    @ReactMethod
    public void initModule() {
    }

    @ReactMethod
    public void pay(ReadableMap param, final Callback beginCallback, final Callback endCallback) {
        // Stays null when the map has no orderString key, and is then passed to payV2 as is.
        String orderInfo = null;
        try {
            if (param.hasKey("orderString")) {
                orderInfo = param.getString("orderString");
            }
            success = beginCallback;
            error = endCallback;
            final String finalOrderInfo = orderInfo;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {

                    // Must come before the Handler below, since a Handler built without a Looper
                    // argument binds to the calling thread's Looper.
                    Looper.prepare();
                    PayTask alipay = new PayTask(mReactContext.getCurrentActivity());
                    // Returns only when the payment flow finishes, so it runs on this worker
                    // thread rather than the UI thread.
                    Map<String, String> result = alipay.payV2(finalOrderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;

                    final Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case SDK_PAY_FLAG: {
                                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                                    String resultStatus = payResult.getResultStatus();
                                    // Runs on the pay thread, not the UI thread, and passes only
                                    // resultStatus; the thread's Looper then quits so that the
                                    // thread ends.
                                    beginCallback.invoke(resultStatus);
                                    Looper.myLooper().quit();
                                    break;
                                }

                                case SDK_CHECK_FLAG:
                                    Looper.prepare();
                                    Looper.loop();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    // The message waits in the queue until loop() below starts dispatching it.
                    mHandler.sendMessage(msg);
                    // Blocks until handleMessage calls quit.
                    Looper.loop();
                }
            };
            new Thread(payRunnable).start();
        } catch (Exception e) {

        }
    }
    @ReactMethod
    public void getSDKVersion() {
        // Built against the current activity just to read the SDK version string.
        PayTask payTask = new PayTask(mReactContext.getCurrentActivity());
        String version = payTask.getVersion();
        Toast.makeText(mReactContext.getCurrentActivity(), version, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
