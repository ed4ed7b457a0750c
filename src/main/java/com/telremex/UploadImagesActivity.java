/*
 * Uploads the image files named in the intent's "paths" extra as one multipart POST to
 * RCTCameraModule.uploadUrl and reports the outcome to JavaScript. On creation it shows a
 * horizontal progress dialog the user cannot cancel, and a background thread advances the bar by a
 * fixed step each second until stopRequest is called. The request is sent asynchronously with the
 * cookies stored for the URL. The OkHttp callback calls the static success or error callback and
 * then posts a message to MyHandler. On the main thread, MyHandler stops the progress thread and
 * closes the dialog, and after a success it also finishes the activity.
 */
package com.telremex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadImagesActivity extends AppCompatActivity {
    private MyHandler myHandler;
    private Thread progressUiThread;
    private Thread runThread;
    /**
     * Volatile because stopRequest writes it on the main thread while the progress thread reads it
     * in its loop.
     */
    private volatile boolean stopRequested;
    private ProgressDialog progressDialog;
    private static final String TAG = "UploadImagesActivity";
    private final int UPLOAD_SUCCESS = 997;
    private final int UPLOAD_FAILURE = 889;
    /**
     * 20000 ms, so each of the connect, write and read phases may take up to 20 seconds.
     */
    private static final int VALUE_DEFAULT_TIME_OUT = 20000;
    ArrayList<String> paths = null;
    /**
     * One Message is reused for whichever result is sent, and each upload sends it once.
     */
    private Message message = new Message();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so its messages are handled there even when they are sent
        // from OkHttp's callback thread.
        myHandler = new MyHandler();
        paths = getIntent().getStringArrayListExtra("paths");
        startUpload();
    }

    private void startUpload() {
        //显示进度条
        if(!UploadImagesActivity.this.isFinishing())
        {

            progressDialog = new ProgressDialog(UploadImagesActivity.this);
            progressDialog.setMessage("上传中,请稍后...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        else
        {
            progressDialog.dismiss();
        }

        //模拟进度条
        progressUiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The bar is simulated: it grows by 10 each second regardless of bytes sent,
                // reaching 100 after 10 seconds. Higher values display as full because ProgressBar
                // clamps progress to its max of 100.
                int progress = 0;
                runThread = Thread.currentThread();
                stopRequested = false;
                while (!stopRequested){
                    progress += 10;
                    progressDialog.setProgress(progress);
                    try {
                        //每隔1秒，进度条增长一次
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that sleep cleared; the loop then exits when
                        // stopRequested is set.
                        Thread.currentThread().interrupt();

                    }
                }
                // Shows the bar full once the loop has ended.
                progressDialog.setProgress(100);
            }
        });
        progressUiThread.start();
        //请求上传
        upload();
    }

    public void stopRequest(){
        // The flag is set before the interrupt, so the thread woken from sleep sees it right away
        // instead of waiting up to a second.
        stopRequested = true;
        if(runThread != null){
            runThread.interrupt();
        }
    }

    private void upload() {
        String uploadUrl = RCTCameraModule.uploadUrl;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(VALUE_DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(VALUE_DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(VALUE_DEFAULT_TIME_OUT, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        MediaType MEDIA_TYPE = MediaType.parse("image/*");

        MultipartBody.Builder rbBuilder = new MultipartBody.Builder().
                setType(MultipartBody.FORM);
        // Paths whose file does not exist are skipped, and every part shares the field name "llq".
        // If no file exists, MultipartBody.Builder.build throws IllegalStateException because a
        // multipart body needs at least one part; that reaches error and closes the dialog.
        for (int i = 0;i<paths.size();i++) {
            File file = new File(paths.get(i));
            if (file.exists()) {
                rbBuilder.addFormDataPart("llq", file.getName(),
                        RequestBody.create(MEDIA_TYPE, file));
            }
        }
        RequestBody requestBody;
        try {
            requestBody = rbBuilder.build();
        } catch (IllegalStateException e) {
            RCTCameraModule.response.putString("error", e.getMessage());
            RCTCameraModule.error.invoke(RCTCameraModule.response);
            message.what = UPLOAD_FAILURE;
            myHandler.sendMessage(message);
            return;
        }

        // The Cookie header holds whatever getCookie finds for the URL, which is "" when nothing
        // is stored.
        Request request = new Request.Builder()
                .url(uploadUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Cookie",RequestUtils.getCookie(uploadUrl))
                .post(requestBody)
                .build();

        // enqueue runs the callbacks on an OkHttp background thread, which is why the dialog is
        // closed through myHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error callback gets the response map with the exception
                // message under "error".
                RCTCameraModule.response.putString("error", e.getMessage());
                RCTCameraModule.error.invoke(RCTCameraModule.response);
                message.what = UPLOAD_FAILURE;
                myHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read once as a string and must parse as a JSON object; anything
                    // else reaches the generic catch below.
                    String responseStr = response.body().string();
                    JsonObject jsonObject = new JsonParser().parse(responseStr).getAsJsonObject();
                    // Success requires the JSON "code" field to be 200. Any other code calls error
                    // with the JSON string and closes the dialog through myHandler.
                    if (jsonObject.get("code").getAsInt() == 200) {
                        RCTCameraModule.response.putString("uploadData", responseStr);
                        RCTCameraModule.success.invoke(RCTCameraModule.response);
                        Log.d(TAG,responseStr);
                        message.what = UPLOAD_SUCCESS;
                        myHandler.sendMessage(message);
                    } else {
                        // Unlike the other paths, this one passes the JSON text itself to error
                        // instead of the response map.
                        RCTCameraModule.error.invoke(jsonObject.toString());
                        message.what = UPLOAD_FAILURE;
                        myHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    // A body read failure passes the response map to error without adding an
                    // "error" entry.
                    RCTCameraModule.error.invoke(RCTCameraModule.response);
                    Log.e(TAG, e.toString());
                    message.what = UPLOAD_FAILURE;
                    myHandler.sendMessage(message);
                }catch (Exception e){
                e.printStackTrace();
                RCTCameraModule.error.invoke(RCTCameraModule.response);
                message.what = UPLOAD_FAILURE;
                myHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs on the main thread; it maps the result message to stopping the simulated progress and
     * closing the dialog.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    stopRequest();
                    // The dialog stays open for 500 ms after the stop request, giving the progress
                    // thread time to set the bar to 100; then the dialog is dismissed and the
                    // activity finished.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                progressDialog.dismiss();
                                UploadImagesActivity.this.finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                case UPLOAD_FAILURE:
                    stopRequest();
                    // On failure the dialog closes at once, and the activity stays open.
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
