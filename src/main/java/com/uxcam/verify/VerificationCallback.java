/*
 * Adapts the HTTP verification reply for VerificationHandler. A successful body is parsed as JSON
 * and handed to the handler, while a parse error is only logged. A failure clears the session's
 * pending-verification flag and logs the body as text, or as an empty string if it cannot be
 * converted.
 */
package com.uxcam.verify;

import android.util.Log;

import com.uxcam.SessionManager;
import com.uxcam.http.HttpResponseHandler;
import com.uxcam.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerificationCallback extends HttpResponseHandler {
    final VerificationHandler handler;

    public VerificationCallback(VerificationHandler handler) {
        this.handler = handler;
    }

    @Override public final void onSuccess(int statusCode, byte[] responseBody) {
        try {
            // A malformed body jumps to the catch below, so the handler is not called and
            // verificationPending is not cleared on this path.
            JSONObject response = new JSONObject(new String(responseBody));
            handler.handleVerificationResponse(response);
        } catch (JSONException e) {
            Logger.log("VerificationHandler onsuccess", e);
        }
    }

    @Override public final void onFailure(byte[] failureResponse) {
        SessionManager.getInstance().verificationPending = false;
        String msg = "";
        try {
            msg = new String(failureResponse);
        } catch (Exception e) {
            // keep the empty message
        }
        Log.i(VerificationHandler.TAG, "UXCam verification failed with response : " + msg);
        Logger.log(VerificationHandler.TAG, "testing onfailure: " + msg);

    }
}
