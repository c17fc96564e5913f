package com.uxcam.file;

import com.uxcam.SessionManager;

/**
 * The SDK's folders in the app's private storage.
 */
public final class FileStorage {

    private FileStorage() {
    }

    public static String getDirectory() {
        // Needs the context from startWithKey. Before that, getContext is null and this throws a
        // NullPointerException.
        return SessionManager.getContext().getFilesDir() + "/uxcam";
    }

    public static String getVideoDirectory() {
        return getDirectory() + "/video";
    }
}
