/*
 * Tests the two upload helpers of RequestUtils: a file request body that reports progress as it
 * writes, and a cookie lookup through CookieManager.
 */
package com.telremex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import com.df.artemis.App;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void progressBodyWritesTheWholeFileAndCountsDown() throws Exception {
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            // Byte i holds i mod 256, so a dropped or reordered chunk fails the array compare.
            content[i] = (byte) i;
        }
        File file = folder.newFile("photo.jpg");
        FileUtils.writeByteArrayToFile(file, content);
        final List<String> progress = new ArrayList<>();
        Buffer sink = new Buffer();
        RequestUtils.createCustomRequestBody(MediaType.parse("image/*"), file,
                (total, remaining, done) -> progress.add(total + "/" + remaining + "/" + done)).writeTo(sink);
        assertArrayEquals(content, sink.readByteArray());
        // Remaining drops 5000, 2952, 904, 0: two 2048-byte steps, then the last 904 bytes, and
        // done is true only on the last report.
        assertEquals(List.of("5000/2952/false", "5000/904/false", "5000/0/true"), progress);
    }

    @Test
    public void cookieIsTheStoresForTheUrl() {
        App.start();
        CookieManager.getInstance().setCookie("http://upload.example/photos", "session=abc");
        assertEquals("session=abc", RequestUtils.getCookie("http://upload.example/photos"));
        // A URL with a space yields an empty string rather than an exception.
        assertEquals("", RequestUtils.getCookie("http://upload example/photos"));
    }
}
