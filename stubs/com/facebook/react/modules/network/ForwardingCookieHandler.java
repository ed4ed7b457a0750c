/* Stand-in for React Native (its bridge and JavaScript engine cannot run on a JVM). */
package com.facebook.react.modules.network;

import android.webkit.CookieManager;

import com.facebook.react.bridge.ReactContext;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The cookie store that React Native's networking shares: Android's CookieManager. */
public class ForwardingCookieHandler extends CookieHandler {
    /**
     * The context is not kept in this stub, while React Native's handler holds on to it.
     */
    public ForwardingCookieHandler(ReactContext context) {
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies == null || cookies.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookies));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> headers) throws IOException {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(uri.toString(), cookie);
                }
            }
        }
    }
}
