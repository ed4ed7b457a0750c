/*
 * Builds its screen in code: a full-screen camera preview with a shutter button centred at the
 * bottom. The camera field is shared by all three steps. The surface callbacks open and release
 * the camera, the shutter checks the field before taking a picture, and onPictureTaken saves the
 * JPEG bytes before handing the file on and closing.
 */
package com.telremex;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's own camera: the preview and one shutter button. The picture is written to a new file
 * and handed to ImageCropActivity.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "CameraActivity";
    /**
     * This is null before the surface exists, after it is destroyed, and when opening fails; the
     * shutter ignores taps while it is null.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        // The camera is opened in surfaceCreated, because the preview needs a surface that exists
        // only after layout.
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        Button shutter = new Button(this);
        shutter.setText("拍照");
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    // Only the third callback, the JPEG one, is given; the shutter-sound and raw
                    // callbacks are left null.
                    camera.takePicture(null, null, CameraActivity.this);
                }
            }
        });
        layout.addView(shutter, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
            // Clearing the field makes later shutter taps do nothing.
            camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        File file = FileUtils.createNewFile(this);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // On a write failure the screen stays open and no crop screen is started.
            return;
        }
        startActivity(new Intent(this, ImageCropActivity.class).setData(Uri.fromFile(file)));
        finish();
    }
}
