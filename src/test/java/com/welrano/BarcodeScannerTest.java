/*
 * Builds camera preview frames in NV21 and feeds them to CaptureActivity's onPreviewFrame. A blank
 * frame must leave the scan waiting with no callback, and a frame showing a QR code must report
 * its text to success and finish the activity.
 */
package com.welrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.df.artemis.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welrano.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {

    /** A preview frame (NV21) that shows the QR code of the text, or nothing when text is null. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 has one luma byte per pixel plus an interleaved chroma plane of half that size, so
        // a 4x2 frame takes 8 + 4 = 12 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte starts at 255, so without a code the luma is all white.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // Encoding at the frame's own size maps the code one to one onto luma pixels.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Only the luma plane is written: dark modules become 0 and the rest 255.
                    frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanReturnsTheTextOfTheFirstCodeInThePreview() throws Exception {
        App.start();
        App.Js success = new App.Js();
        App.module(BarcodeScannerModule.class).scan(success, new App.Js());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();

        Camera camera = Camera.open();
        // The frames use the camera's own preview size, so they match what the decoder reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        capture.onPreviewFrame(frame(null, size.width, size.height), camera);
        // A blank frame gives no callback and leaves the screen open.
        assertTrue(success.calls.isEmpty());
        assertFalse(capture.isFinishing());

        capture.onPreviewFrame(frame("order-42", size.width, size.height), camera);
        assertEquals("order-42", success.arg());
        assertTrue(capture.isFinishing());
    }
}
