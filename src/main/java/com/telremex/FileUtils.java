package com.telremex;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class FileUtils {

    /**
     * A new, uniquely named .jpg file in the external cache (the internal one where there is
     * none), a folder that the FileProvider's paths cover.
     */
    public static File createNewFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "IMG_" + UUID.randomUUID() + ".jpg");
    }
}
