package com.df.artemis;

import android.app.Activity;
import android.app.Dialog;

/**
 * The launch screen shown as a full-screen dialog over the React view until it is dismissed.
 */
public class SplashScreen {
    public static Dialog mSplashDialog;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mSplashDialog = new Dialog(activity, R.style.SplashTheme);
        mSplashDialog.setContentView(R.layout.launch_screen);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    public static void dismiss(Activity activity) {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
        }
        mSplashDialog = null;
    }
}
