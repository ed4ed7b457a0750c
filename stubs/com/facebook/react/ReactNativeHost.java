/*
 * Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM): the host asks
 * for the packages, then for the bundle file, and makes one instance of them.
 */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            List<ReactPackage> packages = getPackages();
            mReactInstanceManager = new ReactInstanceManager(mApplication, packages, getJSBundleFile());
        }
        return mReactInstanceManager;
    }

    /** Drops the instance, so that the next activity starts a new one. */
    public void clear() {
        mReactInstanceManager = null;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSBundleFile() {
        return null;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
