/*
 * Runs the app under Robolectric and prints what it finds to stdout, without asserting anything.
 * Each step depends on the main looper having been advanced first, because work the launcher posts
 * or delays runs as that clock moves. The second activity can be built only from an intent the
 * first one started during those seconds. Both activities are checked through the static
 * SplashScreen.mSplashDialog.
 */
package com.df.artemis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would: the manifest's launcher activity, 3 s of the main looper, then
 * the activity it started. Prints what each screen shows and the React host's native modules.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Limiting the intent to this package makes the query return only this app's launcher
        // activities; get(0) takes the first one and throws if there is none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.df.artemis");
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity; setup() takes the activity through create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher: " + launcher);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        print(splash.getWindow().getDecorView(), "  after 1 s, ");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // This gives null when the splash started nothing within the 3 s, and next.getComponent()
        // on the following line then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("started: " + main.getClass().getName());
        System.out.println("  splash dialog showing: " + (SplashScreen.mSplashDialog != null && SplashScreen.mSplashDialog.isShowing()));
        ReactInstanceManager react = ((ReactApplication) main.getApplication()).getReactNativeHost().getReactInstanceManager();
        System.out.println("  JavaScript bundle: " + react.getJSBundleFile());
        // getCurrentReactContext is null until the React context has been created, so this loop
        // relies on setup having created it.
        for (NativeModule module : react.getCurrentReactContext().getNativeModules()) {
            System.out.println("  native module: " + module.getName());
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("  after 3 s, splash dialog showing: " + (SplashScreen.mSplashDialog != null));
    }

    /**
     * Walks the view tree depth first and prints every visible TextView, including Buttons as a
     * subclass. Children of a hidden ViewGroup are still visited, and the indent is passed on
     * unchanged, so every line has the same prefix.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
