/*
 * Gives React Native one new Alipay2Module on each createNativeModules call, built from the bridge
 * context and the Properties given to the constructor, and adds no view managers.
 */
package com.alipay;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Registers Alipay2Module with the app's properties.
 */
public class Alipay2Package implements ReactPackage {

    /**
     * The same object, not a copy, goes to every module this package creates; a null is passed on
     * as it is.
     */
    private Properties config;

    public Alipay2Package(Properties config) {
        this.config = config;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new Alipay2Module(reactContext, config));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
