package com.uxcam.http;

import java.io.IOException;

/**
 * Repeats a request that failed on the connection up to maxRetries times, sleepMs apart.
 */
public final class RetryHandler {
    final int maxRetries;
    final int sleepMs;

    public RetryHandler(int maxRetries, int sleepMs) {
        this.maxRetries = maxRetries;
        this.sleepMs = sleepMs;
    }

    /**
     * executionCount counts the attempts made so far, the first one included.
     */
    boolean retryRequest(IOException error, int executionCount) {
        // With maxRetries 3, failures of attempts 1 to 3 are retried and the fourth is final, so
        // at most four attempts run.
        if (executionCount > maxRetries) {
            return false;
        }
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }
}
