package com.uxcam.http;

/**
 * Receives the outcome of an HttpClient request on the main thread: onSuccess for a 2xx status,
 * onFailure with the error body (null when no answer came) otherwise.
 */
public abstract class HttpResponseHandler {

    /**
     * Runs on the main thread, so long work on the body here holds up the UI.
     */
    public abstract void onSuccess(int statusCode, byte[] responseBody);

    public abstract void onFailure(byte[] failureResponse);

    /**
     * Bytes of the request body sent so far, of total.
     */
    public void onProgress(long current, long total) {
    }
}
