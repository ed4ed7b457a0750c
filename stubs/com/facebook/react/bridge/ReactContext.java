/*
 * Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM): holds the
 * native modules, the current activity and the activity event listeners; what native code sends
 * to a JavaScript module is kept in order, as the JavaScript side receives it.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike React Native's ReactContext, which also keeps lifecycle event listeners and tells them of
 * each host resume and destroy, this stub only sets or clears the current activity on those calls.
 */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<List<Object>> mJSCalls = Collections.synchronizedList(new ArrayList<List<Object>>());
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addNativeModules(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getClass(), module);
        }
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules.values();
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        return moduleClass.cast(mNativeModules.get(moduleClass));
    }

    /** Each call on the returned module is kept as [module, method, arguments...]. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<Object>(Arrays.asList(jsInterface.getSimpleName(), method.getName()));
                    call.addAll(Arrays.asList(args));
                    mJSCalls.add(call);
                    return null;
                });
    }

    public List<List<Object>> getJSCalls() {
        return mJSCalls;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
