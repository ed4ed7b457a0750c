package com.df.artemis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.df.artemis.updater.AppUpdater;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the app as the launcher does and reaches its modules as the JavaScript app does. */
public class App {

    /** The launcher activity, 3 s of the main looper, then the MainActivity it started. */
    public static ActivityController<MainActivity> start() {
        newProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * What a new process would have: no updater state, no React instance and no FileProvider
     * paths worked out for another test's folders.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(AppUpdater.class, "appUpdater", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().clear();
    }

    public static ReactInstanceManager react() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public static ReactContext context() {
        return react().getCurrentReactContext();
    }

    public static <T extends NativeModule> T module(Class<T> moduleClass) {
        return context().getNativeModule(moduleClass);
    }

    /** A JavaScript callback: keeps the arguments of each call. */
    public static class Js implements Callback {
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public synchronized void invoke(Object... args) {
            calls.add(args);
        }

        public synchronized Object arg() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1)[0];
        }
    }
}
