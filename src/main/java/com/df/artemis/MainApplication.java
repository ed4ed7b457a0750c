/*
 * Supplies React Native with its JS bundle path and its list of native modules, and installs
 * MultiDex and a VM StrictMode policy at startup. getPackages has a side effect: it asks
 * AppUpdater for the bundle file and the assets directory and stores them in the host's fields,
 * which getJSBundleFile and AppInfoReactPackage then use. It also reads MainActivity.properties,
 * so MainActivity.onCreate has to load those properties before React Native starts.
 */
package com.df.artemis;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.alipay.Alipay2Package;
import com.amaplocation.AMaplocationPackage;
import com.telmeza.AppInfoReactPackage;
import com.welrano.BarcodeScannerPackage;
import com.contacts.ReactNativeContacts;
import com.df.artemis.updater.AppUpdater;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.zalbevex.ZalbeVexPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.qq.QQPackage;
import com.telremex.RCTCameraPackage;
import com.umeng.UmengPackage;
import com.renretia.UniqueDeviceIDPackage;
import com.weibo.WeiboPackage;
import com.talvedex.WeixinPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * The same channel string goes to UmengModule.initUmeng in MainActivity and to UmengPackage
   * here, which keeps both on one channel.
   */
  public static final String UMENG_CHANNEL = "default";

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {

    // Null until getPackages runs; getJSBundleFile returns whatever was stored last.
    private String jsBundleFile = null;
    private String assetsDir = null;
    @Override
    public boolean getUseDeveloperSupport() {
        // Off, so the app runs without React Native developer tools.
        return false;
    }

    @Override
    protected String getJSBundleFile() {
        return jsBundleFile;
    }

    @Override
        protected List<ReactPackage> getPackages() {
            jsBundleFile = AppUpdater.getJSBundleFile(getApplication(), MainActivity.properties);
            assetsDir = AppUpdater.getAssetsDir();
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                      new VectorIconsPackage(),
                      new AMaplocationPackage(MainActivity.properties),
                      new UmengPackage(UMENG_CHANNEL),
                      new BarcodeScannerPackage(),
                      new WeixinPackage(MainActivity.properties),
                      new ReactNativeContacts(),
                      new ZalbeVexPackage(),
                      new RCTCameraPackage(),
                      new QQPackage(MainActivity.properties),
                      new WeiboPackage(MainActivity.properties),
                      new UniqueDeviceIDPackage(),
                      new AppInfoReactPackage(assetsDir),
                      new Alipay2Package(MainActivity.properties)
        );
        }
  };

  @Override
  protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // Runs after the base context is attached, so that secondary dex files can be loaded before
      // classes in them are needed.
      MultiDex.install(this);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
      builder.detectFileUriExposure();
    }
  }
}
