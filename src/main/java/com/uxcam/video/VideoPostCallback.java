/*
 * Handles the reply to a VideoSender post for the copied file in sender.recordedFile. On success
 * it reads video_upload_status from the JSON body and deletes the copy only when that is true,
 * then ends upload tracking and reports completion to SessionManager. On failure it ends tracking
 * and logs the error body if there is one.
 */
package com.uxcam.video;

import android.util.Log;

import com.uxcam.SessionManager;
import com.uxcam.http.HttpResponseHandler;
import com.uxcam.service.HttpPostService;
import com.uxcam.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoPostCallback extends HttpResponseHandler {
    final VideoSender sender;
    final String mediaType;

    VideoPostCallback(VideoSender videoSender, String mediaType) {
        this.sender = videoSender;
        this.mediaType = mediaType;
    }

    @Override public final void onSuccess(int statusCode, byte[] responseBody) {
        try {
            String result = new String(responseBody);
            // A body that is not JSON, or that lacks this key, throws before endUpload and
            // onSendComplete, so neither runs in that case.
            boolean uploaded = new JSONObject(result).getBoolean("video_upload_status");
            Logger.log(VideoSender.TAG, "SUCCESS " + "sending " + mediaType + " VIDEO file " + sender.recordedFile
                    .getAbsolutePath());
            if (uploaded) {
                sender.recordedFile.delete();
            }
            HttpPostService.endUpload(sender.recordedFile);
            SessionManager.onSendComplete();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override public final void onFailure(byte[] error) {
        HttpPostService.endUpload(sender.recordedFile);
        if (error != null) {
            Log.i(VideoSender.TAG, "sending screen video failure: " + new String(error));
            Logger.log(VideoSender.TAG, "FAILURE " + "sending " + mediaType + " VIDEO file " + sender.recordedFile
                    .getAbsolutePath() + " respose : " + new String(error));
        }
    }
}
