/*
 * Tests Alipay2Module through the helpers in App under Robolectric. One test calls pay twice in a
 * row with the same order and waits for results. The other compares the SDK version shown in a
 * toast with the one a PayTask reports.
 */
package com.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Alipay2Test {

    @Test
    public void payReportsTheSdksResultStatus() throws Exception {
        App.start();
        App.Js begin = new App.Js();
        App.Js second = new App.Js();
        // The same order map is passed to both pay calls.
        JavaOnlyMap order = JavaOnlyMap.of("orderString", "app_id=1&biz_content=%7B%7D&sign=x");
        App.module(Alipay2Module.class).pay(order, begin, new App.Js());
        App.module(Alipay2Module.class).pay(order, second, new App.Js());
        // 300 rounds of 100 ms cap the wait at about 30 s; the loop stops early once begin and
        // second each have at least one call.
        for (int i = 0; i < 300 && (begin.calls.isEmpty() || second.calls.isEmpty()); i++) {
            Thread.sleep(100);
        }
        // The first pay must report exactly once.
        assertEquals(1, begin.calls.size());
        // The order of the two results is not fixed, so the test only requires "4000" from one of
        // them.
        assertTrue(List.of(begin.arg(), second.arg()).contains("4000"));
    }

    @Test
    public void sdkVersionIsShownInAToast() {
        MainActivity main = App.start().get();
        App.module(Alipay2Module.class).getSDKVersion();
        // The expected text comes from a new PayTask on the same activity.
        assertEquals(new PayTask(main).getVersion(), ShadowToast.getTextOfLatestToast());
    }
}
