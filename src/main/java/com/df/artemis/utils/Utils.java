package com.df.artemis.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Static helpers for comparing version strings and writing data to files.
 */
public class Utils {

    /**
     * 比较版本大小
     *
     * @param version1 源版本号，如 1.0.9
     * @param version2 目标版本号，如 2.3.45
     *
     * @return 0 版本号相同；1 源版本号高；-1 目标版本号高.
     */
    public static int compareVersion(String version1, String version2) {
        // split takes a regex, so the dot must be escaped; an unescaped "." matches every
        // character and leaves an empty array.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");

        // Parts compare as integers from the left, and the first difference decides. For example,
        // "1.10.0" against "1.9.5" gives 1 because 10 > 9. A missing part counts as 0, so "1.0"
        // equals "1.0.0". A part that is not a plain integer throws NumberFormatException.
        for (int i = 0; i < Math.max(versionArr1.length, versionArr2.length); i++) {
            int v1 = i < versionArr1.length ? Integer.parseInt(versionArr1[i]) : 0;
            int v2 = i < versionArr2.length ? Integer.parseInt(versionArr2[i]) : 0;
            if (v1 < v2) {
                return -1;
            } else if (v1 > v2) {
                return 1;
            }
        }
        return 0;
    }

    public static void writeToFile(String string, File file) throws Exception {
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so any earlier content is replaced. getBytes()
            // uses the platform default charset.
            fos = new FileOutputStream(file);
            fos.write(string.getBytes());
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Copies the response body to the file in 1 KB chunks until read returns -1. Write errors
     * propagate and close errors are ignored.
     */
    public static void writeToFile(Response response, File file) throws Exception {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len = 0;

        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(file);
            while (true) {
                len = is.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // do nothing
            }
            // This has its own try so that a failure closing the input stream still lets the file
            // stream close.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }
}
