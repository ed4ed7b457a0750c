/*
 * Gives React Native one new QQModule on each createNativeModules call, built from the bridge
 * context and the stored Properties, and adds no view managers.
 */
package com.qq;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Registers QQModule with the app's properties.
 */
public class QQPackage implements ReactPackage {

    /**
     * This one reference is handed to every QQModule the package creates.
     */
    private Properties config;

    public QQPackage(Properties config) {
        this.config = config;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new QQModule(reactContext, config));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
