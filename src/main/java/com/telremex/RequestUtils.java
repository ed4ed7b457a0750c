/*
 * Supports HTTP uploads in two ways: it builds an OkHttp request body that streams a file and
 * reports progress, and it reads the cookies React Native has stored for a URL. The cookie lookup
 * depends on RCTCameraModule.reactContext, so a module instance must have been constructed first.
 */
package com.telremex;

import android.util.Log;

import com.facebook.react.modules.network.ForwardingCookieHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RequestUtils {
    private static final String TAG = "RequestUtils";

    /**
     * The length is the file's size at the time of the call. writeTo reads at most 2048 bytes at a
     * time and reports (total, remaining, done) after each write. For a 5000-byte file the reads
     * are 2048, 2048 and 904, so remaining becomes 2952, 904 and 0, and done is true only on the
     * last report.
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        // Java evaluates arguments left to right, so remaining is decremented
                        // before the remaining == 0 test reads it.
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // After it is printed, the exception is rethrown so that OkHttp still sees the
                    // write fail; try-with-resources closes the file source either way.
                    throw e;
                }
            }

        };
    }

    public static String getCookie(String url) {
        StringBuilder cookieStr = null;
        // A new handler is built on each call, reading cookies through RCTCameraModule's static
        // context.
        ForwardingCookieHandler cookieHandler = new ForwardingCookieHandler(RCTCameraModule.reactContext);
        try {
            URI uri = new URI(url);
            Map<String, List<String>> headersWithCookies = cookieHandler.get(uri, new HashMap<String, List<String>>());
            List<String> cookieList = headersWithCookies.get("Cookie");

            cookieStr = new StringBuilder();
            if (cookieList != null) {
                for (int i = 0; i < cookieList.size(); i++) {
                    // The values of the "Cookie" header are joined with no separator between them.
                    cookieStr.append(cookieList.get(i));
                }
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        // An invalid URL or a lookup error leaves cookieStr null and yields ""; a URL with no
        // stored cookies also yields "".
        return cookieStr == null ? "" : cookieStr.toString();
    }
}
