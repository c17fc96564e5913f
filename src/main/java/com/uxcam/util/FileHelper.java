package com.uxcam.util;

import android.content.Context;

import com.uxcam.file.FileStorage;

/**
 * Where the app's name and icon files for the upload are kept.
 */
public final class FileHelper {
    public final String baseDir;

    public FileHelper(Context context) {
        // Only builds the path; the directory is not created here.
        baseDir = FileStorage.getDirectory() + "/app";
    }
}
