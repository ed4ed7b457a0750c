/*
 * Full-screen splash that opens MainActivity after 3000 ms, or at once when the count-down text is
 * tapped, and shows that text after 1000 ms. The handler and runnable fields are shared by the
 * timer, the click listener and onDestroy, so that each way of leaving the screen can cancel the
 * pending jump.
 */
package com.df.artemis;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {
    TextView countDownTv;
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        countDownTv = this.findViewById(R.id.count_down_text);
        countDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.count_down_text) {
                    jumpToNext();
                    // Cancels the timed jump, so MainActivity is not started a second time once
                    // the 3000 ms have passed.
                    handler.removeCallbacks(runnable);
                }
            }
        });
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                jumpToNext();
                finish();
            }
        };
        handler.postDelayed(runnable, 3000);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                countDownTv.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Left with back before the jump, the splash must not open MainActivity afterwards.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Finishing here keeps the splash out of the back stack, so pressing back in MainActivity does
     * not return to it.
     */
    private void jumpToNext() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
