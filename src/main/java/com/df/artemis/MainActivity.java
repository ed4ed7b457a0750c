/*
 * Hosts the React Native component "DFSGApp". onCreate loads the config properties into a static
 * field, then initializes the FlyDevice, push and UmengModule libraries. It also shows a splash
 * dialog, which a main-thread Handler dismisses after 3000 ms; onDestroy dismisses it earlier if
 * the dialog field is still set.
 */
package com.df.artemis;

import android.os.Bundle;
import android.os.Handler;

import com.facebook.react.ReactActivity;
import com.fly.device.FlyDevice;
import com.fly.device.FlyDeviceParams;
import com.umeng.UmengModule;
import com.zalbevex.ZalbeVexModule;

import java.util.Properties;

public class MainActivity extends ReactActivity {
    public static Properties properties;

    @Override
    protected String getMainComponentName() {
        return "DFSGApp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, which starts React Native and so calls
        // MainApplication.getPackages, where several packages read this field.
        properties = ConfigPropertiesUtil.getProperties(this);
        super.onCreate(savedInstanceState);
        FlyDeviceParams fdp = new FlyDeviceParams();
        FlyDevice.initialize(this, fdp);
        ZalbeVexModule.initPush(this);
        UmengModule.initUmeng(this, MainApplication.UMENG_CHANNEL, properties.getProperty("umengAppKey"));
        UmengModule.start();
        SplashScreen.show(this);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SplashScreen.dismiss(MainActivity.this);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        if (SplashScreen.mSplashDialog != null) {
            SplashScreen.dismiss(this);
        }
        super.onDestroy();
    }
}
