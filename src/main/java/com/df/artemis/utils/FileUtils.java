/*
 * Streams a gzip-compressed tar file entry by entry into a folder, without extracting to a
 * temporary location first. Files that already exist are overwritten.
 */
package com.df.artemis.utils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Unpacks the update archives.
 */
public class FileUtils {

    /**
     * Unpacks a .tar.gz into destDir, creating the folders that its entries need.
     */
    public static void unCompress(String tarGzPath, String destDir) throws IOException {
        // The chain runs file, buffer, gunzip, tar; closing the tar stream closes all the streams
        // beneath it.
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(
                new BufferedInputStream(new FileInputStream(tarGzPath))))) {
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                // Each entry name is resolved against destDir exactly as the archive gives it.
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // This is needed because an archive can list a file without a separate entry
                    // for its folder.
                    out.getParentFile().mkdirs();
                    // The tar stream reports end of data at the current entry's boundary, so only
                    // this entry's bytes are copied.
                    Files.copy(tar, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
