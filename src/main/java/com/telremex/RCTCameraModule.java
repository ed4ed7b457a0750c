/*
 * Lets JavaScript take or pick a photo through a native module registered as "CameraModule".
 * getPhoto copies its options into static fields, stores the success and error callbacks, and
 * launches one image source chosen by the "type" option: a custom camera, the system camera, the
 * system gallery, a custom gallery, or a dialog offering the camera or a gallery. The static
 * fields are the state this module shares with other classes: UploadImagesActivity reads the
 * upload URL and callbacks, and RequestUtils reads the context. Each getPhoto call replaces the
 * options and callbacks of the call before it. Results of the system camera and system gallery
 * come back through onActivityResult, which passes the image URI to ImageCropActivity.
 */
package com.telremex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.ForwardingCookieHandler;

import java.io.File;

public class RCTCameraModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final String ALBUM_OK = "ALBUM_OK";
    private final String CAMERA_OK = "CAMERA_OK";
    /**
     * Rebuilt empty on each getPhoto call; UploadImagesActivity adds an "uploadData" or "error"
     * entry to it and passes it to success or error.
     */
    public static WritableMap response;
    private String type;//类型
    /**
     * Static so RequestUtils.getCookie can build a cookie handler without a module instance; it
     * holds the context of the most recently constructed module.
     */
    public static ReactApplicationContext reactContext;
    private ForwardingCookieHandler cookieHandler;

    /**
     * Set by openSysCamera to the file the system camera writes into; the camera branch of
     * onActivityResult ignores the returned intent and crops this stored URI instead.
     */
    private Uri CameraUri;
    public static int aspectX;//长
    public static int aspectY;//宽
    /**
     * success and error are static so UploadImagesActivity can answer the JavaScript call; each
     * getPhoto call replaces both.
     */
    public static Callback error;
    public static Callback success;
    public static String uploadUrl;
    public static String uploadsUrl;
    public static Boolean isCrop;
    public static Boolean compress;//是否压缩
    public static int allCount;//选择照片的数量
    //requestCode
    private final int REQUEST_LAUNCH_ALBUM = 593;
    /**
     * onActivityResult matches these request codes to tell a system camera result from a system
     * gallery result.
     */
    private final int REQUEST_LAUNCH_CAMERA = 523;
    public static Boolean isFrame;
    public static String cookie;

    private final int REQUEST_LAUNCH_CUSTOMER_ALBUM = 555;
    private final int RESULT_LAUNCH_CUSTOMER_ALBUM = 666;

    public RCTCameraModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.cookieHandler = new ForwardingCookieHandler(reactContext);
        // Registering as an activity event listener is what routes startActivityForResult results
        // back to onActivityResult.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "CameraModule";
    }

    @ReactMethod
    public void getPhoto(ReadableMap options, Callback success, Callback error) {
        // parseOptions must run first, because it sets type, which the switch reads, and resets
        // every option to its default.
        this.parseOptions(options);
        response = Arguments.createMap();
        this.error = error;
        this.success = success;
        // A type that matches no case launches nothing, and this method calls neither callback.
        switch (type) {
            case "customerCamera":
                launchCustomerCamera();
                break;
            case "systemCamera":
                launchSystemCamera();
                break;
            case "photoAlbum":
                launchPhotoAlbum();
                break;
            case "selectMode":
                selectMode();
                break;
            case "customerphotoAlbum":
                launchCustomerPhotoAlbum();
                break;
            case "selectModeWithCustomerPhoto":
                selectModeWithCustomerPhoto();
                break;
        }
    }

    //弹窗选择拍照或从自定义相册选择
    private void selectModeWithCustomerPhoto() {
        // Item 0 opens the system camera and item 1 opens the custom gallery; the listener can
        // only run once builder.show below has run.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        String[] modes = {"拍照", "从相册选择"};
        builder.setItems(modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    launchSystemCamera();
                } else {
                    launchCustomerPhotoAlbum();
                }
                dialog.dismiss();
            }
        }).create();

        // On API 23 and up the CAMERA permission is checked before the dialog shows, even though
        // the gallery choice does not use the camera; if it is missing, a toast appears, the
        // permission is requested with code 1111, and this call shows no dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getCurrentActivity(), "拍照权限未开启，请设置应用拍照权限为允许", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.CAMERA}, 1111);
            } else {
                builder.show();
            }
        } else {
            builder.show();
        }
    }

    //弹窗选择拍照或从相册选择
    private void selectMode() {
        // Same flow as selectModeWithCustomerPhoto, except that item 1 opens the system gallery
        // through launchPhotoAlbum.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        String[] modes = {"拍照", "从相册选择"};
        builder.setItems(modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    launchSystemCamera();
                } else {
                    launchPhotoAlbum();
                }
                dialog.dismiss();
            }
        }).create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getCurrentActivity(), "拍照权限未开启，请设置应用拍照权限为允许", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.CAMERA}, 1111);
            } else {
                builder.show();
            }
        } else {
            builder.show();
        }
    }

    //自定义相机拍照
    private void launchCustomerCamera() {
        // Started with startActivity rather than for a result, so its outcome never reaches
        // onActivityResult.
        Intent intentCus = new Intent(getCurrentActivity(), CameraActivity.class);
        intentCus.putExtra("type", "customer");
        getCurrentActivity().startActivity(intentCus);
    }

    //启动系统相机
    private void launchSystemCamera() {
        //检测是否开启相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without CAMERA permission the camera is not opened; the permission is requested with
            // code 1111 instead.
            if (ContextCompat.checkSelfPermission(this.reactContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getCurrentActivity(), "拍照权限未开启，请设置应用拍照权限为允许", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.CAMERA}, 1111);
            }else{
                openSysCamera();
            }
        } else {
            openSysCamera();
        }
    }

    //打开系统相机
    private void openSysCamera() {
        try {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra("return-data", false);
            // The capture target is a new file from FileUtils, and its URI is kept in CameraUri
            // for the result handler.
            File file = FileUtils.createNewFile(this.reactContext);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                CameraUri = FileProvider.getUriForFile(getCurrentActivity(), "com.df.artemis.fileprovider", file);
                intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                CameraUri = Uri.fromFile(file);
            }
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, CameraUri);
            getCurrentActivity().startActivityForResult(intentCamera, REQUEST_LAUNCH_CAMERA);
        } catch (SecurityException e) {
            Toast.makeText(getCurrentActivity(), "拍照权限未开启，请设置应用拍照权限为允许", Toast.LENGTH_SHORT).show();
        }
    }

    //启动系统相册
    private void launchPhotoAlbum() {
        Intent intentAlbum = new Intent("android.intent.action.GET_CONTENT", null);
        intentAlbum.setType("image/*");
        getCurrentActivity().startActivityForResult(intentAlbum, REQUEST_LAUNCH_ALBUM);
    }

    //启动自定义相册
    private void launchCustomerPhotoAlbum() {
        //android6.0及以上检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the custom gallery starts only when READ_EXTERNAL_STORAGE is
            // granted; otherwise the permission is requested with code 8888 and the gallery does
            // not open.
            int permission = ContextCompat.checkSelfPermission(reactContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getCurrentActivity(), "读取权限未开启，请设置应用权限为允许", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 8888);
            } else {
                Intent intentCustomerAlbum = new Intent(getCurrentActivity(), CustomerGalleryActivity.class);
                getCurrentActivity().startActivityForResult(intentCustomerAlbum, REQUEST_LAUNCH_CUSTOMER_ALBUM);
            }
        } else {
            Intent intentCustomerAlbum = new Intent(getCurrentActivity(), CustomerGalleryActivity.class);
            getCurrentActivity().startActivityForResult(intentCustomerAlbum, REQUEST_LAUNCH_CUSTOMER_ALBUM);
        }
    }

    //打开图片裁剪页面
    private void toCropPhoto(Uri uri) {
        // The crop screen gets the image URI as its intent data; because it is started without a
        // result, nothing it produces comes back to this module.
        Intent intent = new Intent(this.reactContext, ImageCropActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getCurrentActivity().startActivity(intent);
    }

    private void parseOptions(ReadableMap options) {
        // Every option is reset to its default before it is read, so no value carries over from an
        // earlier call. For example, options {type: "photoAlbum"} leave isFrame and isCrop false,
        // aspectX and aspectY 0, uploadUrl, uploadsUrl and cookie empty, and allCount 100.
        type = "selectMode";
        if (options.hasKey("type")) {
            type = options.getString("type");
        }
        isFrame = false;
        if (options.hasKey("isFrame")) {
            isFrame = options.getBoolean("isFrame");
        }
        aspectX = 0;
        if (options.hasKey("aspectX")) {
            aspectX = options.getInt("aspectX");
        }
        aspectY = 0;
        if (options.hasKey("aspectY")) {
            aspectY = options.getInt("aspectY");
        }
        uploadUrl = "";
        if (options.hasKey("uploadUrl")) {
            uploadUrl = options.getString("uploadUrl");
        }
        uploadsUrl = "";
        if (options.hasKey("uploadsUrl")) {
            uploadsUrl = options.getString("uploadsUrl");
        }
        cookie = "";
        if (options.hasKey("cookie")) {
            cookie = options.getString("cookie");
        }
        isCrop = false;
        if (options.hasKey("isCrop")) {
            isCrop = options.getBoolean("isCrop");
        }
        compress = false;
        if (options.hasKey("compress")) {
            compress = options.getBoolean("compress");
        }
        allCount = 100;
        if (options.hasKey("allCount")) {
            allCount = options.getInt("allCount");
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity returns here without calling success or error.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LAUNCH_CAMERA:
                // The camera result crops the URI saved before launch, not anything in the
                // returned intent.
                toCropPhoto(CameraUri);
                break;
            case REQUEST_LAUNCH_ALBUM:
                // A gallery result that has no intent crops nothing.
                if (data != null) {
                    toCropPhoto(data.getData());
                }
                break;
        }
    }

    private Uri getOutputUri() {
        Uri outputUri = Uri.fromFile(FileUtils.createNewFile(this.reactContext));
        this.CameraUri = outputUri;
        return outputUri;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
