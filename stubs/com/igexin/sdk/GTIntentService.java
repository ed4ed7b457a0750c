/*
 * Stand-in for the Getui push SDK: the service that the push service delivers to. It hands each
 * delivered intent to the callback that fits it.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_CMD = "cmd";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
        }
        if (intent.hasExtra(EXTRA_CMD)) {
            onReceiveCommandResult(this, new GTCmdMessage(intent.getStringExtra(EXTRA_CMD)));
        }
    }

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);
}
