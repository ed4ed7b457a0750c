/*
 * Bridges JavaScript to the WeChat open SDK for sharing, login and payment. initModule reads the
 * app id from the Properties given to the constructor, then creates and registers the IWXAPI;
 * every method that uses api depends on it having run first. share turns a nested map into an
 * image or web page message, downloading the thumbnail through getBitmap, and sendMsg adds title,
 * description, a timestamped transaction and a scene before sending. The auth and payment requests
 * are sent the same way. Each of these stores its callbacks in static fields, but the shown code
 * invokes them only when a thumb URL or payment field cannot be read.
 */
package com.talvedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvedex.wxapi.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class WeixinModule extends ReactContextBaseJavaModule {

  public static final String REACT_CLASS = "Weixin";
  public static final String WXAPPID_PROPERTY_KEY = "wechatAppId";
  public static final String TAG = "WeixinModule";
  /**
   * Static, so shared by all instances; set by initModule and reused as the pay request's appId,
   * and null until initModule has run.
   */
  public static String wechatAppId;
  private ReactApplicationContext mReactContext;

  public static final String ERROR_USER_CANCEL = "用户点击取消并返回";
  public static final String ERROR_SENT_FAILED = "发送失败";
  public static final String ERROR_AUTH_DENIED = "授权失败";
  public static final String ERROR_UNSUPPORT = "微信不支持";
  public static final String ERROR_COMMON = "普通错误类型";
  public static final String ERROR_INVALID_PARAMETERS = "参数错误";

  /**
   * Scene codes compared with the map's "scene" value in sendMsg: SESSION is 0, TIMELINE 1 and
   * FAVORITE 2.
   */
  public static final int SESSION = 0;
  public static final int TIMELINE = SESSION + 1;
  public static final int FAVORITE = TIMELINE + 1;

  // 分享消息类型
  public static final int APP = 1;
  public static final int EMOTION = 2;
  public static final int FILE = 3;
  /**
   * share handles only IMAGE (4) and WEBPAGE (7); any other type falls to the default branch and
   * nothing is sent.
   */
  public static final int IMAGE = 4;
  public static final int MUSIC = 5;
  public static final int VIDEO = 6;
  public static final int WEBPAGE = 7;

  // react callback
  public static Callback success;
  /**
   * With success, holds the callbacks of the latest share, auth or payment call; being static,
   * each call overwrites the pair kept by the previous one on any instance.
   */
  public static Callback error;

  /**
   * Null until initModule creates it.
   */
  public IWXAPI api;
  protected String appId;

  private Properties config;


  /**
   * The config is only stored here; its app id is read later, in initModule.
   */
  public WeixinModule(ReactApplicationContext reactContext, Properties config) {
    super(reactContext);
    mReactContext = reactContext;

    this.config = config;
  }

  @ReactMethod
  public void initModule() {
    // Properties.getProperty returns null when the key is absent.
    wechatAppId = config.getProperty("wechatAppId");
    api = WXAPIFactory.createWXAPI(mReactContext, wechatAppId);
    api.registerApp(wechatAppId);
  }

  @ReactMethod
  public void isWXAppInstalled(Callback success) {
    // Hands JavaScript a boolean.
    success.invoke(api.isWXAppInstalled());
  }

  @ReactMethod
  public void share(ReadableMap data, Callback success, Callback error){
    this.success = success;
    this.error = error;

    // The data map must hold a "message" map, which in turn holds a "media" map with an int
    // "type".
    ReadableMap message = data.getMap("message");
    ReadableMap media = message.getMap("media");

    // 选择自己需要发送给微信信息
    switch (media.getInt("type")) {
      case IMAGE:
        WXImageObject imageObject = new WXImageObject();
        // The image at the thumb URL is downloaded and sent as the image's data, since imagePath
        // takes only a local file, and the same picture gives the thumbnail.
        WXMediaMessage imgmsg = new WXMediaMessage();
        imgmsg.mediaObject = imageObject;
        try {
          // The thumbnail is scaled to 150x150 whatever the source aspect ratio, with filtering
          // on. getBitmap returns null on any IO failure, and then neither is set.
          Bitmap image = getBitmap(new URL(message.getString("thumb")));
          if (image != null) {
            imageObject.imageData = Util.bmpToByteArray(image, false);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(image, 150, 150, true);
            imgmsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
          }
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
        // Sent even when the download failed, in which case the message carries neither image data
        // nor a thumbnail.
        sendMsg(imgmsg, data, "img");
        break;
      case WEBPAGE:
        // 处理网页分享
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = media.getString("webpageUrl");
        WXMediaMessage webmsg = new WXMediaMessage(webpage);
        try {
          // A malformed thumb URL invokes the error callback, yet the page message is still sent
          // below without a thumbnail.
          URL url = new URL(message.getString("thumb"));
          Bitmap thumbnail = getBitmap(url);
          if (thumbnail != null) {
            webmsg.setThumbImage(thumbnail);
          }
        } catch (MalformedURLException e) {
          Log.e(TAG, e.toString());
          this.error.invoke("thumb错误");
        }
        sendMsg(webmsg, data ,"webpage");
        break;
      default:
        break;
    }
  }
  /**
   * Reads title and description from the "message" map, wraps the media message in a request,
   * picks the scene from the top-level "scene" int and sends it through api.
   */
  private void sendMsg(WXMediaMessage msg, ReadableMap data, String transaction){
    ReadableMap message = data.getMap("message");

    msg.title = message.getString("title");
    msg.description = message.getString("description");

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // For example "img" with a current time of 123456 ms yields the transaction "img123456".
    req.transaction = buildTransaction(transaction); //transaction字段用于唯一标识一个请求
    req.message = msg;

    // A scene of 0 goes to a chat, 1 to the timeline and 2 to favorites; any other value, say 5,
    // also goes to the timeline.
    switch (data.getInt("scene")){
      case TIMELINE:
        // 发送到朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        break;
      case SESSION:
        // 发送给朋友
        req.scene = SendMessageToWX.Req.WXSceneSession;
        break;
      case FAVORITE:
        // 添加到收藏
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        break;
      default:
        // 默认为发给朋友圈
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        break;
    }

    api.sendReq(req);
  }

  /**
   * 获得图片bitmap图
   * @param url 图片的url
   * @return bitmap图
   */
  private Bitmap getBitmap(URL url){
    // Opens the URL, decodes the response into a bitmap and always disconnects in finally. IO
    // errors are logged and yield null, and decodeStream also returns null when the bytes are not
    // a decodable image.
    HttpURLConnection conn=null;
    Bitmap bitmap=null;
    try{
      conn=(HttpURLConnection)url.openConnection();
      InputStream is=conn.getInputStream();
      bitmap= BitmapFactory.decodeStream(is);
      is.close();
    }catch(MalformedURLException e){
      Log.e(TAG, e.toString());
    }catch(IOException e){
      Log.e(TAG, e.toString());
    }finally{
      if(conn!=null) {
          conn.disconnect();
      }
    }
    return bitmap;
  }

  private String buildTransaction(final String type){
    // A null type gives just the millisecond count; otherwise the type is prefixed.
    return (type ==null)? String.valueOf(System.currentTimeMillis()):type+System.currentTimeMillis();
  }
  // 微信授权登录
  @ReactMethod
  public boolean sendAuthRequest(Callback success, Callback error) {
    // Sends a login request with scope "snsapi_userinfo" and state "wechat"; the method always
    // returns true and reports no result itself.
    this.success = success;
    this.error = error;

    final SendAuth.Req req = new SendAuth.Req();
    try {
        req.scope = "snsapi_userinfo";
        req.state = "wechat";
    } catch (Exception e) {
      Log.e(TAG,e.toString());
    }
    api.sendReq(req);
    return true;
  }
  // 微信支付
  @ReactMethod
  public boolean sendPaymentRequest(ReadableMap data, Callback success, Callback error){
    this.success = success;
    this.error = error;

    // Fills the pay request from the map keys mch_id, prepay_id, nonce, timestamp and sign. If
    // reading any of them throws, the error callback receives ERROR_INVALID_PARAMETERS and no
    // request is sent.
    PayReq req = new PayReq();
    // 给payReq赋值
    try {
      req.appId = wechatAppId;
      req.partnerId = data.getString("mch_id");
      req.prepayId = data.getString("prepay_id");
      req.nonceStr = data.getString("nonce");
      req.timeStamp = data.getString("timestamp");
      req.sign = data.getString("sign");

      req.packageValue = "Sign=WXPay";
      req.extData = "app data";
    }catch (Exception e){
      this.error.invoke(ERROR_INVALID_PARAMETERS);
      return true;
    }

    api.sendReq(req);
    return true;
  }

  @Override
  public String getName() {
    // Name under which JavaScript finds this module.
    return REACT_CLASS;
  }

}
