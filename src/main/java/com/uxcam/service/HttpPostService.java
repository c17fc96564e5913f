/*
 * Keeps a process-wide set of the absolute paths of files being uploaded. Every method locks the
 * class, so the methods can be called from any thread.
 */
package com.uxcam.service;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The files being uploaded now.
 */
public final class HttpPostService {
    /**
     * Keyed by absolute path, so two File objects for one path count once, and ending an upload
     * twice leaves the set unchanged.
     */
    private static final Set<String> uploads = new HashSet<String>();

    private HttpPostService() {
    }

    public static synchronized void startUpload(File file) {
        uploads.add(file.getAbsolutePath());
    }

    public static synchronized void endUpload(File file) {
        uploads.remove(file.getAbsolutePath());
    }

    public static synchronized int inFlight() {
        return uploads.size();
    }
}
