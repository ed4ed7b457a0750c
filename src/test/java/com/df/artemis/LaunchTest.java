/*
 * Drives the launch path under Robolectric by building SplashActivity, moving the main looper
 * through simulated time and checking the started intents and view visibility at each step. The
 * last two tests go through App.start, which resets static state and hands the splash's next
 * intent to a MainActivity. They then inspect the React host's packages and native modules and the
 * static splash dialog in SplashScreen. That dialog is expected to close after three seconds of
 * looper time or when the activity is destroyed.
 */
package com.df.artemis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashShowsSkipAfterOneSecondAndOpensMainAtThree() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = splash.findViewById(R.id.count_down_text);
        // The skip view starts invisible and must turn visible once one second of main-looper time
        // has run.
        assertEquals(View.INVISIBLE, skip.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, skip.getVisibility());
        ShadowActivity shadow = shadowOf(splash);
        // At one second nothing has been started yet, so MainActivity is opened by a later delayed
        // step; the two idles add up to three seconds.
        assertNull(shadow.getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tapOnSkipOpensMainOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        splash.findViewById(R.id.count_down_text).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each intent it returns, so this null shows that the tap
        // and the three-second timer together started MainActivity only once.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void mainStartsTheReactHostWithEveryModuleAndShowsTheSplashForThreeSeconds() {
        MainActivity main = App.start().get();
        // properties is a static field of MainActivity, filled during start.
        assertEquals("artemis", MainActivity.properties.getProperty("appName"));
        assertEquals(14, App.react().getPackages().size());
        // A TreeSet sorts and deduplicates the names, so the expected string is alphabetical
        // whatever order the modules were registered in.
        Set<String> names = new TreeSet<>();
        for (NativeModule module : App.context().getNativeModules()) {
            names.add(module.getName());
        }
        assertEquals("[Alipay2, AppInfo, BarcodeScanner, CameraModule, QQ, UDID, Umeng, Weibo, Weixin, ZalbeVex]", names.toString());
        assertSame(main, App.context().getCurrentActivity());
        // mSplashDialog is static, so it holds the dialog of the MainActivity started here; three
        // more seconds of looper time must clear it to null.
        assertTrue(SplashScreen.mSplashDialog.isShowing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(SplashScreen.mSplashDialog);
    }

    @Test
    public void destroyingMainBeforeThreeSecondsClosesTheSplash() {
        ActivityController<MainActivity> main = App.start();
        assertTrue(SplashScreen.mSplashDialog.isShowing());
        // Pausing, stopping and destroying well before the three seconds pass must still clear the
        // static dialog.
        main.pause().stop().destroy();
        assertNull(SplashScreen.mSplashDialog);
    }
}
