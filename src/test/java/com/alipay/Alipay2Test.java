package com.alipay;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Alipay2Test {

    @Test
    public void payReportsTheSdksResultStatus() throws Exception {
        App.start();
        App.Js begin = new App.Js();
        App.module(Alipay2Module.class).pay(JavaOnlyMap.of("orderString", "app_id=1&biz_content=%7B%7D&sign=x"), begin, new App.Js());
        for (int i = 0; i < 300 && begin.calls.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("4000", begin.arg());
    }

    @Test
    public void sdkVersionIsShownInAToast() {
        MainActivity main = App.start().get();
        App.module(Alipay2Module.class).getSDKVersion();
        assertEquals(new PayTask(main).getVersion(), ShadowToast.getTextOfLatestToast());
    }
}
