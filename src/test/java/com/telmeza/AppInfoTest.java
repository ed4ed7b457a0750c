/*
 * Starts the app before each test, then calls AppInfoModule, UniqueDeviceIDModule and UmengModule
 * as JavaScript would. It checks their constants, callback values, files in the cache folder and
 * started intents. The Umeng test reads static and instance fields of the analytics library by
 * reflection. It polls because events are queued off the test thread.
 */
package com.telmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.ReadableMap;
import com.fly.device.FlyDevice;
import com.renretia.UniqueDeviceIDModule;
import com.umeng.UmengModule;
import com.umeng.analytics.pro.aq;
import com.umeng.analytics.pro.bd;
import com.facebook.react.bridge.JavaOnlyMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private MainActivity main;
    private AppInfoModule appInfo;

    @Before
    public void start() {
        main = App.start().get();
        appInfo = App.module(AppInfoModule.class);
    }

    @Test
    public void constantsNameTheAssetsFolderAndTheVersions() {
        Map<String, Object> constants = appInfo.getConstants();
        // assetsPath ends in app/assets, the same folder the updater fills on first start.
        assertTrue(((String) constants.get("assetsPath")).endsWith("/app/assets"));
        assertEquals("1.0.0", constants.get("packageVersion"));
        assertEquals(Build.VERSION.SDK_INT, constants.get("sdkVersion"));
    }

    @Test
    public void bundleInfoAndAssetUrl() {
        App.Js callback = new App.Js();
        appInfo.getBundleInfo(callback);
        ReadableMap info = (ReadableMap) callback.arg();
        assertEquals("1.0.0", info.getString("packageVersion"));
        assertEquals("com.df.artemis", info.getString("packageName"));

        appInfo.getAssetURL("./img/a.png", callback);
        // The leading ./ is dropped: ./img/a.png becomes assetsPath plus /img/a.png.
        assertEquals(appInfo.getConstants().get("assetsPath") + "/img/a.png", callback.arg());
    }

    @Test
    public void cacheSizeCountsTheCacheAndClearingEmptiesIt() throws Exception {
        FileUtils.writeByteArrayToFile(new File(main.getCacheDir(), "a/b.bin"), new byte[12800]);
        // 12800 B plus 3 MiB makes 3158528 B, and 3158528 / 1048576 ≈ 3.012, which shows with two
        // decimals as 3.01MB.
        FileUtils.writeByteArrayToFile(new File(main.getCacheDir(), "c.bin"), new byte[3 * 1024 * 1024]);
        App.Js callback = new App.Js();
        appInfo.getTotalCacheSize(callback);
        assertEquals("3.01MB", callback.arg());
        appInfo.clearAllCache();
        appInfo.getTotalCacheSize(callback);
        // After clearing, the size reads 0K, with K and no decimals.
        assertEquals("0K", callback.arg());
    }

    @Test
    public void openUrlStartsAView() {
        appInfo.openURL("https://example.com/update");
        // The intent is found on the application's shadow, not on MainActivity's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/update", view.getDataString());
    }

    @Test
    public void deviceIdIsTheOneWorkedOutAtStart() {
        App.Js callback = new App.Js();
        App.module(UniqueDeviceIDModule.class).get(callback);
        assertFalse(((String) callback.arg()).isEmpty());
        // The id is the same value FlyDevice.getUUID returns.
        assertEquals(FlyDevice.getUUID(), callback.arg());
    }

    @Test
    public void umengHasTheChannelAndTakesPagesAndEvents() throws Exception {
        UmengModule umeng = App.module(UmengModule.class);
        assertEquals("default", umeng.getConstants().get("umengChannel"));
        assertEquals(MainActivity.properties.getProperty("umengAppKey"), UmengModule.UMconfig.mAppkey);
        umeng.beginLogPageView("OrderList");
        umeng.endLogPageView("OrderList");
        // After endLogPageView, the page name is read from a static JSON field of the library.
        assertEquals("OrderList", ReflectionHelpers.<JSONObject>getStaticField(bd.class, "b").optString("page_name"));
        umeng.event("buy", JavaOnlyMap.of("k", "v"));
        String queued = "";
        // It tries up to 200 times, 10 ms apart (about 2 s), for the event's JSON to show up in
        // the library's queue; on failure the assertion message shows what was queued.
        for (int wait = 0; wait < 200 && !queued.contains("buy"); wait++, Thread.sleep(10)) {
            queued = ReflectionHelpers.getField(aq.b(main).a(main), "l").toString();
        }
        assertTrue(queued, queued.contains("{\"id\":\"buy\"") && queued.contains("\"k\":\"v\""));
    }
}
