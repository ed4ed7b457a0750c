package com.telremex;

/**
 * Told after each part of a file is written to an upload: the file's length, the bytes still to
 * write, and whether that was the last part.
 */
public interface ProgressListener {
    void onProgress(long total, long remaining, boolean done);
}
