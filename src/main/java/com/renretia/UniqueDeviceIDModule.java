/*
 * React Native bridge module registered under the name "UDID" whose get method hands the value of
 * FlyDevice.getUUID to a JavaScript callback.
 */
package com.renretia;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fly.device.FlyDevice;

public class UniqueDeviceIDModule extends ReactContextBaseJavaModule {
    
    ReactApplicationContext reactContext;

    public UniqueDeviceIDModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "UDID";
    }

    @ReactMethod
    public void get(Callback success) {
        // If the lookup throws, the exception is only printed and the callback is never invoked,
        // so the JavaScript side gets no answer.
        try {
            success.invoke(FlyDevice.getUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
