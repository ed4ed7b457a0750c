/*
 * Gives React Native one new AppInfoModule on each createNativeModules call, passing the bridge
 * context and the folder path given here, and adds no view managers.
 */
package com.telmeza;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers AppInfoModule with the folder that holds the bundle's assets.
 */
public class AppInfoReactPackage implements ReactPackage {

    /**
     * Passed on unchanged; a null path reaches the module as null.
     */
    private String assetsDir;

    public AppInfoReactPackage(String assetsDir) {
        this.assetsDir = assetsDir;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new AppInfoModule(reactContext, assetsDir));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
