/*
 * Runs the bundle updater end to end against a MockWebServer. Each test registers response bodies
 * by path in files, starts the app through App.start, then waits and inspects the external cache
 * folder and the bundle path the React host was given. The OkHttp client that React Native uses is
 * replaced with one whose interceptor swaps every request's scheme, host and port for the local
 * server's while keeping the path, so the updater's own URLs reach the dispatcher. Helpers build
 * the version listing JSON and gzip tar archives in memory, and awaitCheck and awaitBuild poll
 * because the check and the download do not run on the test thread.
 */
package com.df.artemis.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.df.artemis.App;
import com.df.artemis.utils.diff_match_patch;
import com.facebook.react.modules.network.OkHttpClientProvider;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The update server is static files on this machine; the React Native client is pointed there. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * The packaged assets are read straight from the source tree, to compare with what the first
     * start copies out.
     */
    private static final File ASSETS = new File("src/main/assets");
    /**
     * This is the path prefix the updater requests under; file() prepends it so tests name files
     * relative to it.
     */
    private static final String PREFIX = "/app/rn/artemis/";

    private final MockWebServer server = new MockWebServer();
    /**
     * Each test fills this map before App.start, because starting the app sets off the server
     * check.
     */
    private final Map<String, MockResponse> files = new HashMap<>();
    /**
     * Request paths are recorded in arrival order, written from the server's thread, hence the
     * lock in the dispatcher.
     */
    private final List<String> requested = new ArrayList<>();
    /**
     * The updater's app, build and tmp folders all live under the application's external cache
     * folder.
     */
    private File cache;

    @Before
    public void serve() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requested) {
                    requested.add(request.getPath());
                }
                MockResponse file = files.get(request.getPath());
                // Any path that is not registered answers 404.
                return file != null ? file : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        final HttpUrl local = server.url("/");
        // The interceptor rebuilds only the scheme, host and port, so a request for PREFIX plus a
        // file name arrives at the local server with that same path.
        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host(local.host()).port(local.port()).build()).build())).build());
        cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
    }

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private void file(String path, String body) {
        files.put(PREFIX + path, new MockResponse().setBody(body));
    }

    private void file(String path, byte[] body) {
        files.put(PREFIX + path, new MockResponse().setBody(new Buffer().write(body)));
    }

    private static String bundles(String... entries) {
        // For example, bundles(a, b) gives {"android":[a,b]}; entries are pasted in as raw JSON,
        // so they must already be objects such as version() returns.
        return "{\"android\":[" + String.join(",", entries) + "]}";
    }

    private static String version(String v, String minV) {
        // For example, version("1.1.0", "1.0.0") gives v 1.1.0, min-v 1.0.0 and md5 fields
        // "i1.1.0" and "a1.1.0", so each version's fields differ.
        return "{\"v\":\"" + v + "\",\"min-v\":\"" + minV + "\",\"date\":\"2026-12-17\","
                + "\"bundle-index-md5\":\"i" + v + "\",\"bundle-assets-md5\":\"a" + v + "\"}";
    }

    /**
     * Arguments come in name and content pairs; tarGz("index.jsbundle", "x") gives one entry
     * holding one byte.
     */
    private static byte[] tarGz(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                byte[] content = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry(namesAndContents[i]);
                // A tar header carries the size before the data, so the size is set from the UTF-8
                // byte length rather than the string length.
                entry.setSize(content.length);
                tar.putArchiveEntry(entry);
                tar.write(content);
                tar.closeArchiveEntry();
            }
        }
        // The bytes are read only after the try block, because closing writes the tar end blocks
        // and the gzip trailer.
        return bytes.toByteArray();
    }

    private String bundlePath() {
        return App.react().getJSBundleFile();
    }

    /** Waits for the server check, then for anything that it might lead to. */
    private void awaitCheck() throws InterruptedException {
        // It polls for up to 100 × 50 ms = 5 s until the first request arrives, then waits another
        // 500 ms so any follow-up download has time to be recorded.
        for (int i = 0; i < 100 && requested.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
    }

    private void awaitBuild() throws InterruptedException {
        // It polls for up to 200 × 50 ms = 10 s for build/bundle-ver.meta, the sign that a build
        // finished; on timeout it returns quietly and the assertions that follow report the
        // failure.
        for (int i = 0; i < 200 && !new File(cache, "build/bundle-ver.meta").exists(); i++) {
            Thread.sleep(50);
        }
    }

    private static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartInstallsThePackagedBundleAndASecondStartKeepsIt() throws Exception {
        // The first start copies the packaged index, assets and version file into app and points
        // the React host there.
        App.start();
        File app = new File(cache, "app");
        assertEquals(new File(app, "index/index.jsbundle").getPath(), bundlePath());
        assertEquals(read(new File(ASSETS, "index.jsbundle")), read(new File(app, "index/index.jsbundle")));
        assertTrue(new File(app, "assets/logo.png").exists());
        assertTrue(new File(app, "bundle-ver.meta").exists());

        // Overwriting the installed index shows that a second start does not copy the packaged
        // bundle over an existing app folder.
        FileUtils.writeStringToFile(new File(app, "index/index.jsbundle"), "kept", StandardCharsets.UTF_8);
        App.start();
        assertEquals("kept", read(new File(app, "index/index.jsbundle")));
    }

    @Test
    public void aDownloadedBuildIsUsedOnlyWhenItIsNewer() throws Exception {
        // A build at 0.9.0, below the packaged 1.0.0, is ignored; once it reads 1.0.1 the next
        // start uses build instead of app. No server files are registered, so the check here gets
        // 404.
        FileUtils.writeStringToFile(new File(cache, "build/bundle-ver.meta"), version("0.9.0", "1.0.0"), StandardCharsets.UTF_8);
        App.start();
        assertEquals(new File(cache, "app/index/index.jsbundle").getPath(), bundlePath());

        FileUtils.writeStringToFile(new File(cache, "build/bundle-ver.meta"), version("1.0.1", "1.0.0"), StandardCharsets.UTF_8);
        App.start();
        assertEquals(new File(cache, "build/index/index.jsbundle").getPath(), bundlePath());
    }

    @Test
    public void noNewerBundleMeansNoDownload() throws Exception {
        // Neither listed version is above the packaged 1.0.0, so the listing is the only request
        // and no tmp folder is made.
        file("bundle/bundle.json", bundles(version("0.9.0", "1.0.0"), version("1.0.0", "1.0.0")));
        App.start();
        awaitCheck();
        assertEquals(List.of(PREFIX + "bundle/bundle.json"), requested);
        assertFalse(new File(cache, "tmp").exists());
    }

    @Test
    public void theNewestFittingBundleIsDownloadedWholeAndUsedOnTheNextStart() throws Exception {
        file("bundle/bundle.json", bundles(version("1.0.0", "1.0.0"), version("1.0.0.1", "1.0"), version("1.2.0", "2.0.0")));
        file("bundle/1.0.0.1/android/index.tar.gz", tarGz("index.jsbundle", "new index"));
        file("bundle/1.0.0.1/android/assets.tar.gz", tarGz("assets/img/new.png", "new image"));
        App.start();
        awaitBuild();
        // The download finishes during this run, but the host keeps the bundle it started with;
        // only the next start switches to build.
        assertEquals(new File(cache, "app/index/index.jsbundle").getPath(), bundlePath());

        App.start();
        assertEquals(new File(cache, "build/index/index.jsbundle").getPath(), bundlePath());
        assertEquals("new index", read(new File(bundlePath())));
        assertEquals("new image", read(new File(cache, "build/assets/img/new.png")));
    }

    private void servePatch(String oldIndex) throws IOException {
        // The listing pairs the packaged version file's own JSON with 1.1.0, so the served patch
        // files are named for 1.0.0 to 1.1.0.
        file("bundle/bundle.json", bundles(read(new File(ASSETS, "bundle-ver.meta")), version("1.1.0", "1.0.0")));
        diff_match_patch dmp = new diff_match_patch();
        // The index patch is a diff_match_patch text diff from oldIndex to the new content; when
        // oldIndex is not the packaged index, the test expects it not to apply.
        String patch = dmp.patch_toText(dmp.patch_make(oldIndex, "// patched bundle\n"));
        file("patch/1.1.0/android/index-1.0.0-1.1.0.tar.gz", tarGz("index-1.0.0-1.1.0.txt", patch));
        // The assets list names the packaged logo.png, which the test below expects to find in the
        // build, and the src archive carries the new files under a folder named for the patch.
        file("patch/1.1.0/android/assets-1.0.0-1.1.0.tar.gz", tarGz("assets-1.0.0-1.1.0.txt", "logo.png\n"));
        file("patch/1.1.0/android/assets-1.0.0-1.1.0.src.tar.gz", tarGz("assets-1.0.0-1.1.0/img/new.png", "new image"));
    }

    @Test
    public void aPatchChangesTheIndexAndKeepsTheUnchangedAssets() throws Exception {
        servePatch(read(new File(ASSETS, "index.jsbundle")));
        App.start();
        awaitBuild();
        File build = new File(cache, "build");
        assertEquals("// patched bundle\n", read(new File(build, "index/index.jsbundle")));
        assertTrue(new File(build, "assets/logo.png").exists());
        assertEquals("new image", read(new File(build, "assets/img/new.png")));
        assertTrue(read(new File(build, "bundle-ver.meta")).contains("1.1.0"));
    }

    @Test
    public void aPatchThatDoesNotApplyFallsBackToTheWholeBundle() throws Exception {
        servePatch("an index that another build had");
        // Whole-bundle archives are served as well, so the fallback has something to fetch; the
        // request log then shows the patch was asked for.
        file("bundle/1.1.0/android/index.tar.gz", tarGz("index.jsbundle", "whole index"));
        file("bundle/1.1.0/android/assets.tar.gz", tarGz("assets/img/new.png", "new image"));
        App.start();
        awaitBuild();
        assertEquals("whole index", read(new File(cache, "build/index/index.jsbundle")));
        assertTrue(requested.contains(PREFIX + "patch/1.1.0/android/index-1.0.0-1.1.0.tar.gz"));
    }

    @Test
    public void aFailedServerCheckKeepsTheCurrentBundle() throws Exception {
        // A 500 on the listing must leave no tmp folder behind.
        files.put(PREFIX + "bundle/bundle.json", new MockResponse().setResponseCode(500).setBody("down"));
        App.start();
        awaitCheck();
        assertFalse(new File(cache, "tmp").exists());
    }
}
