/*
 * Sends POST requests off the main thread and reports back on it. post starts a daemon worker that
 * runs Connection.execute. execute repeats executeOnce while the RetryHandler agrees, and
 * executeOnce streams the RequestParams with a fixed length and reads the whole reply into a
 * Response. Progress and the final outcome are each posted to the main Looper. There the handler
 * gets onSuccess for a 2xx status and onFailure otherwise.
 */
package com.uxcam.http;

import android.os.Handler;
import android.os.Looper;

import com.uxcam.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends POST requests on a worker thread with the platform's HttpURLConnection and calls the
 * handler back on the main thread.
 */
public class HttpClient {

    static final String TAG = HttpClient.class.getSimpleName();

    interface ProgressListener {
        void onProgress(long current, long total);
    }

    /**
     * The blocking part: one request, repeated as the retry handler allows.
     */
    public static final class Connection {
        /**
         * Milliseconds, used for both the connect and the read timeout. setTimeout on the outer
         * client changes it for later requests.
         */
        int timeout = 10000;
        private RetryHandler retryHandler = new RetryHandler(0, 0);

        public void setHttpRequestRetryHandler(RetryHandler retryHandler) {
            this.retryHandler = retryHandler;
        }

        Response execute(String url, RequestParams params, ProgressListener listener) throws IOException {
            // attempt starts at 1 and is the number of tries made when retryRequest is asked. The
            // loop ends only by returning a response or by rethrowing once the handler declines.
            for (int attempt = 1; ; attempt++) {
                try {
                    return executeOnce(url, params, listener);
                } catch (IOException e) {
                    if (!retryHandler.retryRequest(e, attempt)) {
                        throw e;
                    }
                    Logger.log(TAG, "Retrying " + url + " after " + e);
                }
            }
        }

        private Response executeOnce(String url, RequestParams params, ProgressListener listener) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", params.getContentType());
                long length = params.getContentLength();
                // Fixed-length mode streams the body without buffering it, and writeTo must write
                // exactly length bytes.
                connection.setFixedLengthStreamingMode(length);
                OutputStream out = connection.getOutputStream();
                try {
                    params.writeTo(out, listener, length);
                } finally {
                    out.close();
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream, which can be
                // null; that gives a Response with a null body.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                return new Response(status, in == null ? null : readAll(in));
            } finally {
                // disconnect runs even when writing or reading throws, so the connection is
                // released on every path.
                connection.disconnect();
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read blocks until it gets bytes or reaches the end of the stream, so the loop
                // ends when it returns -1.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        }
    }

    static final class Response {
        final int status;
        final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    public final Connection connection = new Connection();

    public void setTimeout(int timeoutMs) {
        connection.timeout = timeoutMs;
    }

    public void post(final String url, final RequestParams params, final HttpResponseHandler handler) {
        // Bound to the main Looper, so progress and result callbacks run on the UI thread whatever
        // thread called post.
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = connection.execute(url, params, new ProgressListener() {
                        @Override
                        public void onProgress(final long current, final long total) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(current, total);
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // A failure that outlasts the retries leaves response null, which is reported
                    // as onFailure(null).
                    Logger.log(TAG, e);
                }
                final Response result = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // 200 and 204 go to onSuccess. 302, 404 and 500 go to onFailure with
                        // whatever body was read.
                        if (result != null && result.status >= 200 && result.status < 300) {
                            handler.onSuccess(result.status, result.body);
                        } else {
                            handler.onFailure(result == null ? null : result.body);
                        }
                    }
                });
            }
        }, "uxcam-http");
        // Daemon, so a request still running does not keep the process's JVM from exiting.
        worker.setDaemon(true);
        worker.start();
    }
}
