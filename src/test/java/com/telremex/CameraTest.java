/*
 * Drives the camera native module through each photo source, with Robolectric playing the
 * activities it starts and a MockWebServer receiving the uploads. A test calls getPhoto, reads the
 * next intent the module or a screen started through nextStarted, and answers it either by
 * delivering an activity result to MainActivity or by building the target activity from that
 * intent. A photo passes from its source screen to ImageCropActivity and then to
 * UploadImagesActivity, whose POST reaches the server. The success and error objects collect what
 * the module reports back, and awaitCallback waits for that report because it can arrive after the
 * test's own call returns.
 */
package com.telremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;

import com.df.artemis.App;
import com.df.artemis.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The camera app, the album and the images come from the test; uploads go to a local server. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Each test gets its own server, started in start and shut down in stop; it answers requests
     * in the order responses were enqueued, so a test enqueues before building the upload screen.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * These two are handed to camera.getPhoto as its success and error callbacks; tests read their
     * calls and arg() to see what the module reported.
     */
    private final App.Js success = new App.Js();
    private final App.Js error = new App.Js();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private RCTCameraModule camera;

    @Before
    public void start() throws Exception {
        server.start();
        // App.start returns the activity controller, and get gives the launched MainActivity,
        // whose shadow records the intents that the module starts.
        main = App.start().get();
        // Looked up only after the app has started, so the module belongs to the running app.
        camera = App.module(RCTCameraModule.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Options are keys and values in turn for JavaOnlyMap.of, so an odd count fails there; type
     * and both URLs are put afterwards and overwrite the same keys. Example:
     * getPhoto("photoAlbum", "allCount", 2) yields {allCount=2, type=photoAlbum,
     * uploadUrl=.../upload, uploadsUrl=.../uploads}.
     */
    private void getPhoto(String type, Object... options) {
        JavaOnlyMap map = JavaOnlyMap.of(options);
        map.put("type", type);
        map.put("uploadUrl", server.url("/upload").toString());
        map.put("uploadsUrl", server.url("/uploads").toString());
        camera.getPhoto(map, success, error);
    }

    private static void writeImage(OutputStream out, int width, int height) throws Exception {
        // Writes a blank bitmap as lossless PNG, so the decoded size equals width and height
        // exactly.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing here flushes file streams before any screen reads the file.
        out.close();
    }

    private File image(String name, int width, int height) throws Exception {
        // Kept in the external cache dir so that a file URI to it can serve as the crop screen's
        // data.
        File file = new File(app.getExternalCacheDir(), name);
        writeImage(new FileOutputStream(file), width, height);
        return file;
    }

    private static Intent nextStarted(Activity activity) {
        // Each call takes one intent off the shadow's queue of started activities, and it returns
        // null when none is left, which tests use to assert that nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Confirms the crop screen on the intent and starts the upload screen that it asks for. */
    private void cropAndUpload(Intent crop) {
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        // Child 1 of the crop screen's root is the confirm control; clicking it must finish the
        // cropper and start the upload screen.
        view(cropper, 1).performClick();
        assertTrue(cropper.isFinishing());
        Robolectric.buildActivity(UploadImagesActivity.class, nextStarted(cropper)).setup();
    }

    /** The view at the path of child indexes below the activity's content view. */
    private static View view(Activity activity, int... path) {
        // android.R.id.content holds the view given to setContentView, and child 0 is that
        // layout's root.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int index : path) {
            // Each index steps one level down, so every step but the last must land on a
            // ViewGroup. view(gallery, 0, 0), for example, is the first child of the root's first
            // child.
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    private void awaitCallback() throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 seconds), until either callback has a
        // call.
        for (int i = 0; i < 100 && success.calls.isEmpty() && error.calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The extra pause and the idle let work posted to the main thread, such as closing the
        // dialog, run before the asserts.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void systemCameraTakesThePhotoIntoTheProvidersFile() throws Exception {
        getPhoto("systemCamera");
        // Without CAMERA permission the module shows this toast and starts a permission request,
        // and nothing else is started.
        assertEquals("拍照权限未开启，请设置应用拍照权限为允许", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());
        assertNull(nextStarted(main));

        // With the permission granted, the same call now starts the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        getPhoto("systemCamera");
        Intent capture = nextStarted(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.df.artemis.fileprovider", output.getAuthority());
        // The capture answers with null data because the picture goes to EXTRA_OUTPUT, so the crop
        // screen must open that same URI.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = nextStarted(main);
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(output, crop.getData());
    }

    @Test
    public void albumPickOpensTheCropScreenAndACancelDoesNothing() throws Exception {
        getPhoto("photoAlbum");
        Intent pick = nextStarted(main);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled pick must start nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(main));

        Uri picked = Uri.fromFile(image("picked.png", 40, 30));
        getPhoto("photoAlbum");
        pick = nextStarted(main);
        // A successful pick hands its data URI on to the crop screen unchanged.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, nextStarted(main).getData());
    }

    @Test
    public void selectModesOfferTheCameraAndTheAlbums() {
        // Both permissions are granted so that choosing a dialog item starts the camera or album
        // directly rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each row holds the type and the expected album action; null means the album is the app's
        // own gallery screen, which is checked by class name.
        String[][] modes = {{"selectMode", Intent.ACTION_GET_CONTENT}, {"selectModeWithCustomerPhoto", null}};
        for (String[] mode : modes) {
            getPhoto(mode[0]);
            // Item 0 of the chooser starts the camera and item 1 the album.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(main).getAction());
            getPhoto(mode[0]);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent album = nextStarted(main);
            if (mode[1] != null) {
                assertEquals(mode[1], album.getAction());
            } else {
                assertEquals(CustomerGalleryActivity.class.getName(), album.getComponent().getClassName());
            }
        }
    }

    @Test
    public void customCameraHandsItsPictureToTheCropScreen() throws Exception {
        getPhoto("customerCamera");
        Intent started = nextStarted(main);
        assertEquals("customer", started.getStringExtra("type"));
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        writeImage(jpeg, 40, 30);
        // Called directly with the bytes and no camera; the screen must save them to a file and
        // start the crop on it.
        cameraScreen.onPictureTaken(jpeg.toByteArray(), null);
        Intent crop = nextStarted(cameraScreen);
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // Equal lengths show the bytes were written to the file unchanged.
        assertEquals(jpeg.size(), new File(crop.getData().getPath()).length());
    }

    @Test
    public void customAlbumUploadsTheChosenImagesInOnePost() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            // Rows go into Robolectric's media provider, which fills in a DATA path for each.
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        List<String> paths = new ArrayList<>();
        try (Cursor album = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (album.moveToNext()) {
                File file = new File(album.getString(0));
                // The parent folder of a provider path may not exist yet, so it is created before
                // the PNG is written.
                file.getParentFile().mkdirs();
                writeImage(new FileOutputStream(file), 20, 20);
                paths.add(file.getPath());
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // allCount 2 caps the selection at two images.
        getPhoto("customerphotoAlbum", "allCount", 2);
        CustomerGalleryActivity gallery = Robolectric.buildActivity(CustomerGalleryActivity.class, nextStarted(main)).setup().get();
        ViewGroup grid = (ViewGroup) view(gallery, 0, 0);
        ((CheckBox) grid.getChildAt(0)).setChecked(true);
        ((CheckBox) grid.getChildAt(2)).setChecked(true);
        ((CheckBox) grid.getChildAt(1)).setChecked(true);
        // Checking a third box is refused: it stays unchecked and a toast gives the limit.
        assertFalse(((CheckBox) grid.getChildAt(1)).isChecked());
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());

        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        view(gallery, 1).performClick();
        Intent upload = nextStarted(gallery);
        // The upload intent carries the paths of grid positions 0 and 2, the two that stayed
        // checked.
        assertEquals(List.of(paths.get(0), paths.get(2)), upload.getStringArrayListExtra("paths"));
        Robolectric.buildActivity(UploadImagesActivity.class, upload).setup();
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        // Splitting on filename= gives one piece more than the number of file parts, so 3 pieces
        // means both images went in a single POST.
        assertEquals(3, post.getBody().readUtf8().split("filename=").length);
    }

    @Test
    public void aCroppedPhotoIsUploadedWithTheCookieAndItsAnswerReachesSuccess() throws Exception {
        // The cookie is set for the upload URL, and the request must carry it as its Cookie
        // header.
        CookieManager.getInstance().setCookie(server.url("/upload").toString(), "session=abc");
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"url\":\"u\"}"));
        // isCrop with aspect 1 to 1, so the crop screen must cut a square.
        getPhoto("photoAlbum", "isCrop", true, "aspectX", 1, "aspectY", 1);
        cropAndUpload(new Intent(app, ImageCropActivity.class)
                .setData(Uri.fromFile(image("wide.png", 400, 200))));
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("session=abc", post.getHeader("Cookie"));
        assertEquals("/upload", post.getPath());
        byte[] body = post.getBody().readByteArray();
        // ISO-8859-1 maps each byte to one char, so indexes found in text are also byte offsets in
        // body.
        String text = new String(body, "ISO-8859-1");
        // The image bytes start after the blank line that ends the file part's headers.
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        // They end at the CRLF that comes before the next boundary line, which starts with two
        // dashes.
        int end = text.indexOf("\r\n--", start);
        Bitmap uploaded = BitmapFactory.decodeByteArray(body, start, end - start);
        // A 1:1 crop of the 400x200 image is expected to come out as 200x200, the full height of
        // the image.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());

        awaitCallback();
        // uploadData holds the server's response body as it was sent.
        assertEquals("{\"code\":200,\"url\":\"u\"}", ((ReadableMap) success.arg()).getString("uploadData"));
        // A further 800 ms and idle give any delayed close of the progress dialog time to run.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedAnswerOrConnectionReachesErrorAndClosesTheDialog() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        getPhoto("photoAlbum");
        cropAndUpload(new Intent(app, ImageCropActivity.class).setData(Uri.fromFile(image("a.png", 40, 30))));
        awaitCallback();
        // A body whose code is 500 is refused, and the error callback gets that body as a string.
        assertEquals("{\"code\":500}", error.arg());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        error.calls.clear();
        // With the server down the connection fails, and the error callback gets a map instead.
        server.shutdown();
        getPhoto("photoAlbum");
        cropAndUpload(new Intent(app, ImageCropActivity.class).setData(Uri.fromFile(image("b.png", 40, 30))));
        awaitCallback();
        assertTrue(error.arg() instanceof ReadableMap);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(UploadImagesActivity.class, new Intent().putExtra("paths", new ArrayList<>(List.of("gone.png")))).setup();
        // The failed connection and the run with the nonexistent path add one error call each, so
        // there are two since the clear.
        assertEquals(2, error.calls.size());
    }
}
