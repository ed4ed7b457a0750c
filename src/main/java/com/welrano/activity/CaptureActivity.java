/*
 * Opens the camera once the preview surface exists and has every preview frame passed to
 * onPreviewFrame. Each frame's brightness plane is binarized and given to zxing's multi-format
 * reader. The first success sets decoded, invokes the static callback with the text, and finishes;
 * releasing the camera when the surface goes detaches the frame callback first.
 */
package com.welrano.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.welrano.BarcodeScannerModule;

import java.io.IOException;

/**
 * The scan screen: the camera's preview, each preview frame decoded with zxing. The first text
 * found goes to BarcodeScannerModule.callback_result and the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private Camera camera;
    /**
     * Frames already queued after the first success are skipped, so within one activity the
     * callback is invoked only once.
     */
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // The callback is set before startPreview so that the first frames are delivered too.
            camera.setPreviewCallback(this);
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
            // Detaching the callback before release keeps frames from arriving for a camera that
            // has been released.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the crop region, and false means it is not mirrored; the source reads
        // the first width times height bytes, the luminance plane of the default preview format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // A new reader is made for each frame; a frame with no code, or an unreadable one,
            // throws a ReaderException.
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            decoded = true;
            BarcodeScannerModule.callback_result.invoke(text);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }
}
