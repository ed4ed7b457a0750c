/*
 * Gives React Native JavaScript, under the name AppInfo, details of the installed app and tools
 * for its cache. getConstants and getBundleInfo both read the version name and package name
 * through packageInfo. getAssetURL maps a source path onto the assets directory given at
 * construction. The cache methods hand the current activity's cache directory to Utils to size or
 * delete it.
 */
package com.telmeza;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;

import java.util.HashMap;
import java.util.Map;

public class AppInfoModule extends ReactContextBaseJavaModule {
    public static final String TAG = "AppInfoModule";
    private ReactApplicationContext mReactContext;
    private String assetsDir;

    public AppInfoModule(ReactApplicationContext reactContext,String assetsPath) {
        super(reactContext);
        mReactContext = reactContext;
        assetsDir = assetsPath;
    }

    @Override
    public String getName() {
        return "AppInfo";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("assetsPath", assetsDir);
        constants.put("packageVersion", packageInfo()[0]);
        constants.put("sdkVersion", Build.VERSION.SDK_INT);
        return constants;
    }

    @ReactMethod
    public void openURL(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // Started from the application context, which is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }
    @ReactMethod
    public void getBundleInfo(Callback callback) {
        try {
            final WritableMap map = Arguments.createMap();
            // packageInfo() runs twice here, one package lookup per field.
            map.putString("packageVersion", packageInfo()[0]);
            map.putString("packageName", packageInfo()[1]);
            callback.invoke(map);
        } catch (IllegalViewOperationException e) {
            callback.invoke(e.getMessage());
        }
    }
    /**
     * Returns a two-element array, versionName at index 0 and packageName at index 1, or null when
     * the package manager cannot find this app's own package.
     */
    private String[] packageInfo() {
        String[] arr = null;
        try {
            PackageManager manager = getReactApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getReactApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String version = info.versionName;
            String pkName = info.packageName;
            arr = new String[]{version, pkName};
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "未发现包名");
        }
        return arr;
    }

    @ReactMethod
    public void getAssetURL(String newSource, Callback callback) {
          String realSource = assetsDir + newSource.substring(1);
          callback.invoke(realSource);
    }

    @ReactMethod
    public void getTotalCacheSize(Callback callback) {
        long cacheSize = Utils.getFolderSize(getCurrentActivity().getCacheDir());
        callback.invoke(Utils.getFormatSize(cacheSize));
    }

    @ReactMethod
    public void clearAllCache() {
        Utils.deleteDir(getCurrentActivity().getCacheDir());
    }
}
