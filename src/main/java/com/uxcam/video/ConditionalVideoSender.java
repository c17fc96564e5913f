/*
 * Replaces the API post with a direct S3 upload through VideoUploader, done only when
 * Config.shouldUploadVideo is set. The id and type arguments are ignored.
 */
package com.uxcam.video;

import android.content.Context;

import com.uxcam.datamodel.Config;

import java.io.File;

public class ConditionalVideoSender extends VideoSender {
    private static String LOG_TAG = VideoSender.class.getSimpleName();

    public ConditionalVideoSender(Context context) {
        super(context);
    }

    @Override public final void sendVideo(File mp4, String app_device_id, String media_type) {
        if (Config.shouldUploadVideo) {
            new VideoUploader().upload(mp4);
        }
    }
}
