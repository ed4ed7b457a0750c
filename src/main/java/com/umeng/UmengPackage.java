/*
 * Registers UmengModule with React Native: the channel passed to the constructor is stored and
 * handed to the one native module created for each React context, and no view managers are
 * supplied.
 */
package com.umeng;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UmengPackage implements ReactPackage {

    private String channel;

    public UmengPackage(String channel){
        this.channel = channel;
    }
    
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new UmengModule(reactContext, channel));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
