/*
 * Handles the reply to an S3 form post made by VideoUploader for one file. Success means the HTTP
 * status equals the success_action_status value supplied by verification. On a match the file is
 * deleted, and so is its parent directory if that is left empty. Every outcome ends the upload
 * tracking started in VideoUploader and calls SessionManager.onSendComplete, so the file is kept
 * only when the status differs or the request fails.
 */
package com.uxcam.video;

import com.uxcam.SessionManager;
import com.uxcam.datamodel.Config;
import com.uxcam.http.HttpResponseHandler;
import com.uxcam.service.HttpPostService;
import com.uxcam.util.Logger;

import java.io.File;

final class S3UploadCallback extends HttpResponseHandler {
    final VideoUploader uploader;
    final File file;
    final String fileName;

    S3UploadCallback(VideoUploader uploader, File file, String key) {
        this.uploader = uploader;
        this.file = file;
        this.fileName = key;
    }

    @Override public final void onSuccess(int statusCode, byte[] responseBody) {

        // Integer.parseInt throws if Config.successActionStatus is null or not numeric, and then
        // endUpload and onSendComplete are not reached.
        if (Integer.parseInt(Config.successActionStatus) == statusCode) {
            Logger.log("AmazonUploader", " UPLOAD TO S3 success: " + file.getAbsolutePath() + " size : " + file.length());
            HttpPostService.endUpload(file);

            file.delete();
            File parent = file.getParentFile();
            // The parent is removed only when listing it gives an empty array, not when listing
            // fails and returns null.
            File[] files = parent.listFiles();
            if (files != null && files.length == 0) {
                parent.delete();
            }
            SessionManager.onSendComplete();
        } else {
            String msg = new String(responseBody);
            Logger.log("AmazonUploader", " UPLOAD TO S3 Failed: " + file.getAbsolutePath() + " size : " + file.length() + " Response : " + msg);
            HttpPostService.endUpload(file);
            SessionManager.onSendComplete();
        }


    }

    @Override public final void onProgress(long current, long total) {
        // For example, 50 of 200 bytes gives 25, and a total of 0 gives -1 to avoid dividing by
        // zero.
        final double percentComplete = total > 0 ? 100.0 * current / total : -1;
        final String fmsg = String.format("Progress for file " + fileName + ": %d from %d (%2.0f%%)", current, total,
                                          percentComplete);

        super.onProgress(current, total);
    }

    @Override public final void onFailure(byte[] failureResponse) {
        String msg = "Response is NULL";
        if (failureResponse != null) {
            msg = new String(failureResponse);
        }
        Logger.log("AmazonUploader", " UPLOAD TO S3 Failed: " + file.getAbsolutePath() + " size : " + file.length() + " Response : " + msg);
        HttpPostService.endUpload(file);
        SessionManager.onSendComplete();
    }
}
