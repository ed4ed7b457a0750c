/*
 * Checks the push integration: App.start launches ZalbeVexService, and getClientId reports the
 * client id that PushManager holds. deliver sends a message through PushManager, runs the
 * ZalbeVexIntentService that this starts, and returns the event map of the last call recorded on
 * the JavaScript side. The other test checks that payload and command messages each arrive as a
 * receiveRemoteNotification event.
 */
package com.zalbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.df.artemis.App;
import com.facebook.react.bridge.ReadableMap;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZalbeVexTest {

    @Test
    public void startRunsThePushServiceAndTheClientIdReachesJs() {
        App.start();
        Application app = RuntimeEnvironment.getApplication();
        // Starting the app must start the push service first.
        assertEquals(ZalbeVexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        App.Js callback = new App.Js();
        App.module(ZalbeVexModule.class).getClientId(callback);
        // The id must not be empty and must equal the one PushManager gives.
        assertFalse(((String) callback.arg()).isEmpty());
        assertEquals(PushManager.getInstance().getClientid(app), callback.arg());
    }

    /** Delivers a message as the push service does and returns the event that JavaScript got. */
    private static ReadableMap deliver(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes the next started service the one started by this delivery.
        shadowOf(app).clearStartedServices();
        PushManager.getInstance().deliver(app, message);
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work right away on the test thread.
        Robolectric.buildIntentService(ZalbeVexIntentService.class, started).handleIntent();
        List<List<Object>> calls = App.context().getJSCalls();
        // The last call is the one made for this delivery.
        List<Object> call = calls.get(calls.size() - 1);
        // The first three elements name the emitter module, the method and the event, and the
        // fourth is the event's map.
        assertEquals(List.of("RCTDeviceEventEmitter", "emit", "receiveRemoteNotification"), call.subList(0, 3));
        return (ReadableMap) call.get(3);
    }

    @Test
    public void payloadsAndCommandsReachJsAsEvents() {
        App.start();
        ReadableMap payload = deliver(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, "hello".getBytes()));
        // The payload bytes reach JavaScript as the string hello, with type set to payload.
        assertEquals("{type=payload, payload=hello}", payload.toString());
        ReadableMap cmd = deliver(new Intent().putExtra(GTIntentService.EXTRA_CMD, "bound"));
        // A command arrives with type cmd and its text under the cmd key.
        assertEquals("{type=cmd, cmd=bound}", cmd.toString());
    }
}
