/*
 * Lets React Native JavaScript open CaptureActivity to scan a barcode, keeping the success
 * callback in a static field so it outlives this call.
 */
package com.welrano;

import android.content.Intent;

import com.welrano.activity.CaptureActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class BarcodeScannerModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;

    public BarcodeScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "BarcodeScanner";
    }

    /**
     * Each scan call overwrites this, so only the latest success callback is kept.
     */
    public static Callback callback_result;


    @ReactMethod
    public void scan(Callback success, Callback error) {
        Intent intent = new Intent(context,CaptureActivity.class);
        // Needed because the activity is started from the application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback_result = success;
    }
}
