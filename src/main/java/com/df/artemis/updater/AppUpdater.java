/*
 * Chooses which React Native JS bundle and image directory the app loads, and fetches newer ones
 * in the background. Each getJSBundleFile run calls initApp, then initBuild, then refreshData.
 * initApp mirrors the packaged bundle from the APK assets into the cache's app directory.
 * initBuild switches to the cache's build directory when its version is higher. refreshData
 * fetches the server's bundle.json, and checkAndUpdate then starts a chain of OkHttp callbacks
 * that either patches the current bundle or downloads the full one into tmp, which switchDir
 * finally renames to build.
 */
package com.df.artemis.updater;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.df.artemis.utils.LogUtils;
import com.df.artemis.utils.Utils;
import com.df.artemis.utils.diff_match_patch;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the single instance held in appUpdater is used, and callers reach it through the static
 * getJSBundleFile and getAssetsDir, so the private constructor keeps anyone from making another.
 */
public class AppUpdater {

    public static final String TAG = "AppUpdater";
    /**
     * Base of every server request: bundle.json, full bundles and patches all sit below it, in a
     * folder named by the appName property.
     */
    public static final String URL_RN = "https://down-cdn.rnhost.example/app/rn/";

    /**
     * Created lazily inside the synchronized getJSBundleFile; it is null until that first call,
     * which is why getAssetsDir checks it.
     */
    private static AppUpdater appUpdater = null;

    /**
     * Time of the last run in which initApp, initBuild and refreshData all returned without
     * throwing; a failed run leaves it unchanged, so the next call retries instead of waiting out
     * the 600000 ms (ten minute) window.
     */
    private Date lastUpdateTime = null;

    /**
     * getJSBundleFile sets these three fields on every refresh run before any init method reads
     * them; externalPath is the app's external cache directory, the root of the app, build and tmp
     * directories.
     */
    private AssetManager assetManager = null;
    private Properties mainActivityProperties = null;
    private String externalPath;
    /**
     * Once true, initApp does nothing for the rest of the process, so the packaged copy is checked
     * only once.
     */
    private boolean isInitApp = false;
    /**
     * Paths the app actually loads: the app copy after initApp, replaced by the build copy when
     * initBuild finds a newer one.
     */
    private String indexFilePath = null;
    private String assetsDirPath = null;

    /**
     * Version record of the active bundle; checkAndUpdate measures the server list against it.
     */
    private BundleVerJO bundleVer = null;
    /**
     * versionName of the installed package, checked against each server entry's min-v.
     */
    private String appVersion = null;
    /**
     * Written by checkAndUpdate and read later by the download callbacks on OkHttp threads to
     * build their request URLs.
     */
    private String bundleUrlPrefix = null;
    private String patchUrlPrefix = null;


    private AppUpdater() {}

    /**
     * 初始化 app 目录
     */
    private void initApp() throws Exception {
        // The packaged bundle-ver.meta is parsed before anything else, so this.bundleVer holds the
        // packaged version even when the cached copy is reused.
        if(!this.isInitApp) {
            File app = new File(this.externalPath + "/app");
            if (!app.exists()) {
                app.mkdir();
            }

            Gson gson = new Gson();

            String assetsBundleVerStr = readText("bundle-ver.meta");
            this.bundleVer = gson.fromJson(assetsBundleVerStr, BundleVerJO.class);

            File bundleVerFile = new File(app, "bundle-ver.meta");
            File indexDir = new File(app, "index");
            File indexFile = new File(indexDir, "index.jsbundle");
            File assetsDir = new File(app, "assets");

            // A copy missing either its version file or its index is treated as broken, wiped and
            // rebuilt below.
            if (!bundleVerFile.exists() || !indexFile.exists()) {
                FileUtils.deleteQuietly(app);
                app.mkdir();
            } else {
                String bundleVerStr = readText(bundleVerFile);
                BundleVerJO bundleVer = gson.fromJson(bundleVerStr, BundleVerJO.class);

                // Same record as the packaged one: the copy is reused without copying assets
                // again; a difference in any compared field, date or either md5 included, forces a
                // fresh copy.
                if(bundleVer.equals(this.bundleVer)) {
                    this.indexFilePath = indexFile.getPath();
                    this.assetsDirPath = assetsDir.getPath();
                    this.isInitApp = true;
                    return;
                } else {
                    FileUtils.deleteQuietly(app);
                    app.mkdir();
                }
            }

            if(!indexDir.exists()) {
                indexDir.mkdir();
            }

            if(!assetsDir.exists()) {
                assetsDir.mkdir();
            }

            // bundle-ver.meta is copied last, so the existence check above only passes after the
            // index copy has finished; a copy exception propagates and leaves isInitApp false, so
            // the next run repeats the copy.
            copyDir("imgs", assetsDir);
            copyFile("index.jsbundle", new File(indexDir, "index.jsbundle"));
            copyFile("index.jsbundle.meta", new File(indexDir, "index.jsbundle.meta"));
            copyFile("bundle-ver.meta", new File(app, "bundle-ver.meta"));

            this.indexFilePath = indexFile.getPath();
            this.assetsDirPath = assetsDir.getPath();
            this.isInitApp = true;
        }
    }

    /**
     * 开始初始化本地缓存，如果缓存存在并且版本号大于app版本号，则使用缓存替换app版本
     */
    private void initBuild() throws Exception {
        File build = new File(this.externalPath + "/build");
        File bundleVerFile = new File(build, "bundle-ver.meta");

        Gson gson = new Gson();

        // build only exists after switchDir moved a finished download there, and its meta is the
        // server entry that checkAndUpdate wrote; only a positive compareVersion result (build v
        // against current v) switches the paths, otherwise build stays on disk unused.
        if(build.exists()) {
            String bundleVerStr = readText(bundleVerFile);
            BundleVerJO bundleVer = gson.fromJson(bundleVerStr, BundleVerJO.class);

            if(Utils.compareVersion(bundleVer.getV(), this.bundleVer.getV()) > 0) {
                File indexFile = new File(build, "index/index.jsbundle");
                File assetsDir = new File(build, "assets");

                this.bundleVer = bundleVer;
                this.indexFilePath = indexFile.getPath();
                this.assetsDirPath = assetsDir.getPath();
            }
        }
    }

    /**
     * 写文件
     */
    private void writeToFile(String str, File file) throws IOException {
        // Logs and rethrows, so patchIndex's failure still reaches its callback, which falls back
        // to a full download.
        try {
            FileUtils.writeStringToFile(file, str, "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * 读文件
     */
    private String readText(File file) {
        // Logs and returns null on a read failure instead of throwing, so callers receive a null
        // string.
        String s = null;
        try {
            s = FileUtils.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return s;
    }

    /**
     * 读取行
     */
    private List<String> readLines(File file) {
        // Null when the file cannot be read; patchAssets guards on the file's length rather than
        // on this list.
        List<String> list = null;
        try {
            list = FileUtils.readLines(file, "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * 读取assets文件内的文件
     */
    private String readText(String path) {
        // Reads a file packaged in the APK assets, not from the filesystem; like the File overload
        // it logs and returns null on failure.
        String s = null;
        try {
            InputStream is = this.assetManager.open(path);
            int size = is.available();

            // Read the entire asset into a local byte array
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string
            s = new String(buffer, "UTF-8");
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return s;
    }

    /**
     * 拷贝文件
     */
    private void copyFile(String path, File file) throws IOException {
        // Try-with-resources closes both streams even when a write fails; the exception is logged
        // and rethrown, so initApp aborts without marking itself done.
        try (InputStream assetsIn = this.assetManager.open(path);
             OutputStream out = new FileOutputStream(file)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len=assetsIn.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * 拷贝文件
     */
    private void copyFile(File srcFile, File destFile) throws IOException {
        // Stages files from the active bundle into tmp; a failure reaches the patch chain, which
        // then falls back to a full download.
        try{
            FileUtils.copyFile(srcFile, destFile);
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * 递归拷贝文件夹
     */
    private void copyDir(String srcPath, File destFile) throws IOException {
        try {
            // AssetManager.list returns names relative to srcPath, so each name is joined back
            // onto srcPath before it is opened or listed.
            String[] assetFiles = this.assetManager.list(srcPath);
            for (int i = 0; i < assetFiles.length; i++) {
                String fileName = assetFiles[i];
                String inFile = srcPath + "/" + fileName;
                File outFile = new File(destFile, fileName);

                String[] sonAssetFiles = this.assetManager.list(inFile);
                // An entry that lists children is handled as a directory and recursed into; one
                // that lists nothing is copied as a file.
                if(sonAssetFiles.length > 0) {
                    outFile.mkdirs();
                    copyDir(inFile, outFile);
                } else {
                    copyFile(inFile, outFile);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, e.getMessage());
            throw e;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * 检查服务器的版本信息并决定是否升级
     */
    private void checkAndUpdate(final JSONArray bundleJa) throws Exception {
        // Null means the server sent no android array, and nothing is downloaded.
        if(bundleJa == null) {
            return;
        }

        String bundleVersion = this.bundleVer.getV();
        String assetsMd5 = this.bundleVer.getBundleAssetsMd5();
        String indexMd5 = this.bundleVer.getBundleIndexMd5();

        JSONObject latestItem = null;
        // Scans from the end, so the list must be in ascending v order: it stops at the first
        // entry not newer than the local bundle and takes the first newer one whose min-v the
        // installed app meets. Example, with usual version ordering: local 1.2, app 2.5, entries
        // 1.1, 1.2, 1.3 (min-v 2.0), 1.4 (min-v 3.0): 1.4 is skipped and 1.3 is chosen.
        for (int i = bundleJa.length() - 1; i >= 0; --i) {
            JSONObject item = bundleJa.getJSONObject(i);
            if(Utils.compareVersion(item.getString("v"), bundleVersion) <= 0) {
                break;
            }

            if(Utils.compareVersion(item.getString("min-v"), this.appVersion) <= 0) {
                latestItem = item;
                break;
            }
        }

        if(latestItem != null) {
            boolean isPatch = false;

            JSONObject serverBundle = null;
            // A patch is only used when the server still lists the local version with the same
            // index and assets md5 values, so the local files match what the patch was built
            // against; otherwise the whole bundle is fetched.
            for (int i = 0; i < bundleJa.length(); i++) {
                JSONObject item = bundleJa.getJSONObject(i);
                if (bundleVersion.equals(item.getString("v"))) {
                    serverBundle = item;
                    break;
                }
            }

            if(serverBundle != null) {
                if(assetsMd5.equals(serverBundle.getString("bundle-assets-md5")) &&
                        indexMd5.equals(serverBundle.getString("bundle-index-md5"))) {
                    isPatch = true;
                } else {
                    isPatch = false;
                }
            }


            // appName from the passed properties selects the app's folder on the server.
            String appName = this.mainActivityProperties.getProperty("appName");

            String latestVersion = latestItem.getString("v");
            this.bundleUrlPrefix = URL_RN + appName + "/bundle/" + latestVersion  + "/android/";

            // Patch files are named after both versions: local 1.2 and latest 1.3 give 1.2-1.3,
            // hence index-1.2-1.3.tar.gz; the patch folder itself uses only the latest version.
            String patchVersion = bundleVersion + "-" + latestVersion;
            this.patchUrlPrefix = URL_RN + appName + "/patch/" + latestVersion  + "/android/";

            // tmp is recreated empty, so leftovers from an earlier, interrupted download cannot
            // mix into this one.
            File tmp = new File(this.externalPath + "/tmp");
            if(tmp.exists()) {
                FileUtils.deleteQuietly(tmp);
            }
            tmp.mkdir();

            // This entry becomes build/bundle-ver.meta once switchDir renames tmp, and initBuild
            // reads that file on a later run.
            Utils.writeToFile(latestItem.toString(), new File(tmp, "bundle-ver.meta"));

            // Both paths continue on OkHttp callback threads; this method returns before any
            // download finishes.
            if(isPatch) {
                downloadPatch(patchVersion);
            } else {
                downloadBundle();
            }
        }
    }

    /**
     * Splits a relative path into directory and file name after turning backslashes into slashes.
     * Example: imgs\a\b.png gives /imgs/a and b.png, and a bare b.png gives an empty directory and
     * b.png.
     */
    private String[] splitImagePath(String path) {
        String[] pathArr = path.replaceAll("\\\\", "/").split("/");

        String pathStr = "";
        int len = pathArr.length;

        for(int i = 0; i < len - 1; i++) {
            pathStr = pathStr + "/" + pathArr[i];
        }

        String fileStr = pathArr[len - 1];

        return new String[]{pathStr, fileStr};
    }

    /**
     * Runs once downloadPatchAssetSrc has put the unpacked new files in tmp/assets; each line of
     * assets-<patchVersion>.txt names an asset path that is copied from the active assets
     * directory to the same relative place under tmp/assets.
     */
    private void patchAssets(String patchVersion) throws IOException {
        File tmp = new File(this.externalPath + "/tmp");
        File assets = new File(tmp, "assets");
        File patchAssetsFile = new File(tmp, "assets-" + patchVersion + ".txt");

        List<String> patchAssetsArray = readLines(patchAssetsFile);
        // An empty or absent list file has length 0, so nothing is copied and tmp/assets is used
        // as it stands.
        if(patchAssetsFile != null && patchAssetsFile.length() > 0) {
            for(Iterator<String> iter = patchAssetsArray.iterator(); iter.hasNext(); ) {
                String path = iter.next();
                String[] pathArr = splitImagePath(path);
                File sourceFile = new File(appUpdater.assetsDirPath + "/" + path);
                File toPath = new File(assets, pathArr[0]);
                toPath.mkdirs();
                copyFile(sourceFile, new File(toPath, pathArr[1]));
            }
        }

        // The patch chain ends here: the staged bundle replaces build.
        switchDir();
    }

    /**
     * Third patch step: fetches assets-<patchVersion>.src.tar.gz, unpacks it into tmp and then
     * runs patchAssets.
     */
    private void downloadPatchAssetSrc(final String patchVersion) {
        final String patchAssetsSrcName = "assets-" + patchVersion  + ".src.tar.gz";

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();

        final File tmp = new File(externalPath + "/tmp");

        String patchAssetsSrcUrl = patchUrlPrefix + patchAssetsSrcName;
        Request bundleReq = new Request.Builder().url(patchAssetsSrcUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any failure in the patch chain falls back to the full download, which reuses the
                // same tmp directory and its bundle-ver.meta.
                downloadBundle();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File tarPath = new File(tmp, "assets.src.tar.gz");

                    Utils.writeToFile(response, tarPath);

                    com.df.artemis.utils.FileUtils.unCompress(tarPath.getPath(), tmp.getPath());

                    File assetsDir = new File(tmp, "assets-" + patchVersion);

                    File assetsDirTo = new File(tmp, "assets");

                    // The archive's assets-<patchVersion> directory becomes tmp/assets; without
                    // it, an empty tmp/assets is created so patchAssets can still copy the listed
                    // files into it.
                    if(assetsDir.exists()) {
                        assetsDir.renameTo(assetsDirTo);
                    } else {
                        assetsDirTo.mkdir();
                    }

                    patchAssets(patchVersion);
                } catch (Exception e) {
                    downloadBundle();
                }
            }
        });
    }

    /**
     * Second patch step: assets-<patchVersion>.tar.gz is unpacked straight into tmp, where
     * patchAssets later looks for assets-<patchVersion>.txt, and only then is the source archive
     * requested.
     */
    private void downloadPatchAsset(final String patchVersion) {
        final String patchAssetsName = "assets-" + patchVersion  + ".tar.gz";

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();

        final File tmp = new File(externalPath + "/tmp");

        String patchAssetsUrl = patchUrlPrefix + patchAssetsName;
        Request bundleReq = new Request.Builder().url(patchAssetsUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadBundle();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File tarPath = new File(tmp, "assets.tar.gz");

                    Utils.writeToFile(response, tarPath);

                    com.df.artemis.utils.FileUtils.unCompress(tarPath.getPath(), tmp.getPath());

                    downloadPatchAssetSrc(patchVersion);
                } catch (Exception e) {
                    downloadBundle();
                }
            }
        });
    }

    /**
     * Builds the new index from the active one and a diff_match_patch text patch: the active index
     * is copied to tmp/index/index.old.jsbundle, index-<patchVersion>.txt is parsed and applied to
     * it, and the result is written to tmp/index/index.jsbundle.
     */
    private void patchIndex(String patchVersion) throws IOException {
        File tmp = new File(this.externalPath + "/tmp");
        File indexFile = new File(tmp, "index/index.jsbundle");
        File oldIndexFile = new File(tmp, "index/index.old.jsbundle");
        File patchIndexFile = new File(tmp, "index/index-" + patchVersion + ".txt");

        copyFile(new File(this.indexFilePath), oldIndexFile);

        diff_match_patch dmp = new diff_match_patch();

        String oldIndexStr = readText(oldIndexFile);
        String patchIndexStr = readText(patchIndexFile);

        LinkedList<diff_match_patch.Patch> patches = (LinkedList<diff_match_patch.Patch>) dmp.patch_fromText(patchIndexStr);
        // patch_apply returns the patched text at index 0 and one applied flag per patch at index
        // 1.
        Object[] newIndexContentArr = dmp.patch_apply(patches, oldIndexStr);

        if(newIndexContentArr != null && newIndexContentArr.length > 0) {
            // A hunk that does not apply would leave a half patched index: the caller then
            // downloads the whole bundle instead.
            for (boolean applied : (boolean[]) newIndexContentArr[1]) {
                if (!applied) {
                    throw new IOException("patch " + patchVersion + " does not apply");
                }
            }
            String newIndexContent = (String) newIndexContentArr[0];
            writeToFile(newIndexContent, indexFile);
        }
    }

    /**
     * First patch step: unpacks index-<patchVersion>.tar.gz into tmp/index, patches the index, and
     * only then requests the asset patch, so the steps run strictly one after another.
     */
    private void downloadPatchIndex(final String patchVersion) {
        final String patchIndexName = "index-" + patchVersion  + ".tar.gz";

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();

        final File tmp = new File(externalPath + "/tmp");

        String patchIndexUrl = patchUrlPrefix + patchIndexName;
        Request bundleReq = new Request.Builder().url(patchIndexUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadBundle();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File tarPath = new File(tmp, "index.tar.gz");
                    File unTarPath = new File(tmp, "index");

                    Utils.writeToFile(response, tarPath);

                    com.df.artemis.utils.FileUtils.unCompress(tarPath.getPath(), unTarPath.getPath());

                    patchIndex(patchVersion);

                    downloadPatchAsset(patchVersion);
                } catch (Exception e) {
                    downloadBundle();
                }
            }
        });
    }

    /**
     * Starts the patch chain: index, asset list, asset sources, patchAssets, then switchDir.
     */
    private void downloadPatch(final String patchVersion) {
        downloadPatchIndex(patchVersion);
    }

    /**
     * Second full-download step: assets.tar.gz is unpacked into tmp, then switchDir publishes tmp
     * as build.
     */
    private void downloadBundleAsset() {
        final String bundleAssetsUrl = bundleUrlPrefix + "assets.tar.gz";

        final File tmp = new File( externalPath + "/tmp");

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        Request bundleReq = new Request.Builder().url(bundleAssetsUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Full-download failures are only logged with no further fallback: tmp stays
                // partly filled and build keeps its old contents.
                Log.d(TAG, bundleAssetsUrl + "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File tarPath = new File(tmp, "assets.tar.gz");

                    Utils.writeToFile(response, tarPath);

                    com.df.artemis.utils.FileUtils.unCompress(tarPath.getPath(), tmp.getPath());

                    switchDir();
                } catch (Exception e) {
                    Log.d(TAG, bundleAssetsUrl + "下载失败");
                }
            }
        });
    }

    /**
     * First full-download step: index.tar.gz from the latest version's folder is unpacked into
     * tmp/index, and then the assets are requested.
     */
    private void downloadBundleIndex() {
        final String bundleIndexUrl = bundleUrlPrefix + "index.tar.gz";

        final File tmp = new File(externalPath + "/tmp");

        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        Request bundleReq = new Request.Builder().url(bundleIndexUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, bundleIndexUrl + "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    File tarPath = new File(tmp, "index.tar.gz");
                    File unTarPath = new File(tmp, "index");

                    Utils.writeToFile(response, tarPath);

                    com.df.artemis.utils.FileUtils.unCompress(tarPath.getPath(), unTarPath.getPath());

                    downloadBundleAsset();
                } catch (Exception e) {
                    Log.d(TAG, bundleIndexUrl + "下载失败");
                }
            }
        });
    }

    private void downloadBundle() {
        downloadBundleIndex();
    }

    /**
     * Puts the staged download in place as build; the running app keeps its current paths, and the
     * new build is only used once a later getJSBundleFile run reaches initBuild.
     */
    private void switchDir() {
        File build = new File(externalPath + "/build");
        File tmp = new File(externalPath + "/tmp");
        if(build.exists()) {
            // build is a non-empty directory, File.delete() would leave it in place
            FileUtils.deleteQuietly(build);
        }
        tmp.renameTo(build);
    }

    /**
     * 拉取服务器版本信息并检查更新
     */
    private void refreshData() throws Exception {
        // Only sends the request; the response is parsed on an OkHttp thread, so getJSBundleFile
        // returns the current paths without waiting for any update.
        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        String appName = this.mainActivityProperties.getProperty("appName");
        String bundleUrl = URL_RN + appName + "/bundle/bundle.json";
        Request bundleReq = new Request.Builder().url(bundleUrl).build();
        Call bundleCall = client.newCall(bundleReq);
        bundleCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String bundleStr = response.body().string();
                    JSONObject bundleJo = new JSONObject(bundleStr);
                    if(bundleJo != null) {
                        // The android array of bundle.json holds the version entries; a missing
                        // key throws and is only logged.
                        checkAndUpdate(bundleJo.getJSONArray("android"));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * synchronized covers creating the singleton and the refresh run, but not the download
     * callbacks that refreshData starts.
     */
    public static synchronized String getJSBundleFile(Application app, Properties props) {
        if(appUpdater == null) {
            appUpdater = new AppUpdater();
        }

        try {
            Date now = new Date();
            // Limits refreshes to one per 600000 ms (ten minutes); inside that window the stored
            // index path is returned unchanged.
            if(appUpdater.lastUpdateTime == null || now.getTime() - appUpdater.lastUpdateTime.getTime() > 600000) {
                appUpdater.assetManager = app.getAssets();
                appUpdater.mainActivityProperties = props;
                appUpdater.externalPath = app.getExternalCacheDir().getPath();

                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                appUpdater.appVersion = packageInfo.versionName;

                // Order matters: initApp sets the packaged version and paths, initBuild may
                // replace them, and refreshData compares the server list against the result.
                appUpdater.initApp();
                appUpdater.initBuild();
                appUpdater.refreshData();

                appUpdater.lastUpdateTime = now;
            }
        } catch (Exception e) {
            // Failures are logged and the last known path is returned, which is null if no run
            // ever set it.
            LogUtils.e(TAG, e.getMessage());
        }

        return appUpdater.indexFilePath;
    }

    /**
     * Assets path belonging to the last index path returned; null before the first getJSBundleFile
     * call.
     */
    public static String getAssetsDir() {
        return appUpdater != null ? appUpdater.assetsDirPath : null;
    }
}
