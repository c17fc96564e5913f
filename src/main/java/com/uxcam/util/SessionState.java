package com.uxcam.util;

/**
 * Whether a recording session is running: set when the recording starts, cleared when no activity
 * is left.
 */
public final class SessionState {
    /**
     * Volatile, so a change made on one thread is seen by the others.
     */
    public static volatile boolean active;

    private SessionState() {
    }
}
