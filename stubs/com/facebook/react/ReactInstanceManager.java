/*
 * Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM): creates every
 * package's native modules on one context and hands the activity's events to it.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mReactContext;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;

    ReactInstanceManager(Context context, List<ReactPackage> packages, String jsBundleFile) {
        mPackages = packages;
        mJSBundleFile = jsBundleFile;
        mReactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
        }
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    /** The bundle that the JavaScript engine would load. */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public void onHostResume(Activity activity) {
        mReactContext.onHostResume(activity);
    }

    public void onHostDestroy(Activity activity) {
        mReactContext.onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        mReactContext.onNewIntent(intent);
    }
}
