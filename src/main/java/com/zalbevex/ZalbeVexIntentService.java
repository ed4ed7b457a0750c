/*
 * Turns the push SDK's two callbacks into events for JavaScript. Each builds a map with a type key
 * and one data key and passes it to the static ZalbeVexModule.sendEvent, so delivery depends on
 * that module's state.
 */
package com.zalbevex;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives what the push SDK delivers and sends it to JavaScript as a receiveRemoteNotification
 * event whose type is payload or cmd.
 */
public class ZalbeVexIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        WritableMap map = Arguments.createMap();
        map.putString("type", ZalbeVexModule.EVENT_TYPE_PAYLOAD);
        // The payload bytes become a String in the platform's default charset, which is UTF-8 on
        // Android.
        map.putString("payload", new String(msg.getPayload()));
        ZalbeVexModule.sendEvent(ZalbeVexModule.EVENT_RECEIVE_REMOTE_NOTIFICATION, map);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        WritableMap map = Arguments.createMap();
        map.putString("type", ZalbeVexModule.EVENT_TYPE_CMD);
        // The command data is forwarded as it is, under the key cmd.
        map.putString("cmd", cmdMessage.getData());
        ZalbeVexModule.sendEvent(ZalbeVexModule.EVENT_RECEIVE_REMOTE_NOTIFICATION, map);
    }
}
