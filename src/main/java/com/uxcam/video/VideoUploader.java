/*
 * Uploads one existing file to the S3 URL as a form post built from the fields that verification
 * copied into Config. The object key is the file name with each $ replaced by /, and the content
 * type follows the key's extension. Upload tracking starts just before the post, and
 * S3UploadCallback ends it. A file that does not exist is skipped without any post.
 */
package com.uxcam.video;

import com.uxcam.datamodel.Config;
import com.uxcam.http.HttpClient;
import com.uxcam.http.RequestParams;
import com.uxcam.http.RetryHandler;
import com.uxcam.service.HttpPostService;
import com.uxcam.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;

public final class VideoUploader {
    public final void upload(File mp4File) {
        if (mp4File.exists()) {
            // For example, a$b$c.mp4 becomes key a/b/c.mp4 with content type video/mp4. Extensions
            // other than mp4, txt and png leave the content type null.
            final String key = mp4File.getName().replace("$", "/");
            HttpClient httpClient = AppUtils.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("acl", Config.acl);
            params.put("success_action_status", Config.successActionStatus);
            params.put("policy", Config.policy);
            params.put("X-amz-algorithm", Config.amzAlgorithm);
            params.put("X-amz-credential", Config.amzCredential);
            params.put("X-amz-date", Config.amzDate);
            params.put("X-amz-expires", Config.amzExpires);
            params.put("X-amz-signature", Config.amzSignature);
            params.put("key", key);
            String contentType = null;
            if (key.endsWith(".mp4")) {
                contentType = "video/mp4";
            } else if (key.endsWith(".txt")) {
                contentType = "text/plain";
            } else if (key.endsWith(".png")) {
                contentType = "image/png";
            }
            params.put("content-type", contentType);

            try {
                params.put("file", mp4File);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            httpClient.setTimeout(6000);
            final int maxRetries = 2;
            final int retryDelayMs = 10000;

            // Up to two retries, ten seconds apart, each attempt with a six-second timeout.
            httpClient.connection.setHttpRequestRetryHandler(new RetryHandler(maxRetries, retryDelayMs));
            HttpPostService.startUpload(mp4File);
            httpClient.post(Config.s3Url, params, new S3UploadCallback(this, mp4File, key));
        }
    }
}
