/*
 * Shows the device's images, newest first, as a three-column grid of checkboxes inside a scroll
 * view, with a confirm button underneath. The chosen list is shared by every checkbox listener and
 * the confirm button. The limit is read from the static RCTCameraModule.allCount on each check, so
 * changing it takes effect on the next tap.
 */
package com.telremex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The app's own album: the device's images in a grid, each checkable, at most
 * RCTCameraModule.allCount of them; confirming hands the chosen paths to UploadImagesActivity, or with none chosen just closes.
 */
public class CustomerGalleryActivity extends AppCompatActivity {
    /**
     * Holds the paths in the order they were checked, and is passed as the "paths" extra.
     */
    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        // Integer division, so a screen 1080 px wide gives 360 px squares.
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null resource is allowed in try-with-resources, so a null cursor from the resolver is
        // skipped here and by the loop's null check.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is DATA, the only column in the projection, which holds the file path.
                grid.addView(imageBox(cursor.getString(0)), size, size);
            }
        }

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen the screen just closes and no upload screen is started.
                if (!chosen.isEmpty()) {
                    startActivity(new Intent(CustomerGalleryActivity.this, UploadImagesActivity.class)
                            .putStringArrayListExtra("paths", chosen));
                }
                finish();
            }
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the scroll view all the height the button leaves.
        layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirm);
        setContentView(layout);
    }

    private CheckBox imageBox(final String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/8 of the width and height, so a 4000x3000 photo becomes 500x375 and uses
        // 1/64 of the pixels.
        options.inSampleSize = 8;
        CheckBox box = new CheckBox(this);
        box.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path, options)));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (!isChecked) {
                    chosen.remove(path);
                } else if (chosen.size() >= RCTCameraModule.allCount) {
                    button.setChecked(false);
                    Toast.makeText(CustomerGalleryActivity.this, "最多选择" + RCTCameraModule.allCount + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    chosen.add(path);
                }
            }
        });
        return box;
    }
}
