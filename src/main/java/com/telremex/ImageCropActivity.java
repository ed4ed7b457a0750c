/*
 * Reads the image named by the intent's Uri, crops it if RCTCameraModule asks for that, and shows
 * it above a confirm button. The bitmap field carries the final image from onCreate to confirm.
 * confirm saves it as a JPEG to a new file and starts UploadImagesActivity with a one-element
 * "paths" list, the same extra key the gallery screen uses, then finishes.
 */
package com.telremex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows the photo of the intent's Uri, cut to aspectX:aspectY around its centre when the module's
 * isCrop is set; confirming writes it (compressed when compress is set) to a new file and hands
 * that to UploadImagesActivity.
 */
public class ImageCropActivity extends AppCompatActivity {
    private static final String TAG = "ImageCropActivity";
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime failures are caught along with I/O ones, so an unusable Uri leads to the toast
        // below rather than a crash.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        // decodeStream also gives null for data that is not an image.
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            // The return stops the view from being built for an activity that is already
            // finishing.
            return;
        }
        // Both aspects must be positive, because crop divides by them.
        if (RCTCameraModule.isCrop && RCTCameraModule.aspectX > 0 && RCTCameraModule.aspectY > 0) {
            bitmap = crop(bitmap, RCTCameraModule.aspectX, RCTCameraModule.aspectY);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    /** The largest part of the bitmap around its centre whose sides are aspectX:aspectY. */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        // Integer arithmetic. For example, 4000x3000 at 1:1 gives a height of 4000; that is more
        // than 3000, so the height becomes 3000 and the width 3000, at offset (500, 0).
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
    }

    private void confirm() {
        File file = FileUtils.createNewFile(this);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is 60 when compress is set and 100 otherwise; JPEG drops any transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, RCTCameraModule.compress ? 60 : 100, out);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            // The screen stays open, so the user can press confirm again.
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        startActivity(new Intent(this, UploadImagesActivity.class).putStringArrayListExtra("paths", paths));
        finish();
    }
}
