/*
 * Wraps MobclickAgent analytics for React Native under the name "Umeng". The static initUmeng
 * builds a shared config from context, app key and channel, and start must come after it, since
 * start passes that config to startWithConfigure and turns off automatic activity duration
 * tracking. Each instance exposes its channel to JavaScript as a constant and forwards page
 * starts, page ends and custom events.
 */
package com.umeng;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class UmengModule extends ReactContextBaseJavaModule {

   public String channel;

   /**
    * Null until initUmeng runs.
    */
   public static MobclickAgent.UMAnalyticsConfig UMconfig;

   public static void initUmeng(Context context, String channel, String appKey) {
      UMconfig = new MobclickAgent.UMAnalyticsConfig(context, appKey, channel);
   }

   public static void start() {
      // With activity tracking off, page timing comes from the onPageStart and onPageEnd calls
      // made by beginLogPageView and endLogPageView.
      MobclickAgent.openActivityDurationTrack(false);
      MobclickAgent.startWithConfigure(UMconfig);
   }

   public UmengModule(ReactApplicationContext reactContext, String channel) {
      super(reactContext);
      this.channel = channel;
   }

   @Override @Nullable
   public Map<String, Object> getConstants() {
      HashMap<String, Object> constants = new HashMap<String, Object>();
      // JavaScript reads this as the module constant "umengChannel".
      constants.put("umengChannel", channel);
      return constants;
   }

   @ReactMethod
   public void initModule() {
   }

  @Override
  public String getName() {
    return "Umeng";
  }

  @ReactMethod
  public void beginLogPageView(String pageName) {
    MobclickAgent.onPageStart(pageName);
  }

  @ReactMethod
  public void endLogPageView(String pageName) {
    MobclickAgent.onPageEnd(pageName);
  }

  @ReactMethod
  public void event(String eventId, ReadableMap attrs) {
    // Copies each attribute with getString, so every value reaches Umeng as a string; an empty
    // attrs map sends the event with an empty map.
    HashMap<String, String> map = new HashMap<String, String>();
    ReadableMapKeySetIterator iterator = attrs.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      map.put(key, attrs.getString(key));
    }
    MobclickAgent.onEvent(this.getReactApplicationContext(), eventId, map);
  }
}
