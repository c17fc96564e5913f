/*
 * Posts a recorded video to the upload web service. sendLatest picks the first screen or camera
 * file in the video directory, in listFiles order, and passes it with the stored app device id to
 * sendVideo. sendVideo copies the file to a time-based name, marks the copy as uploading and posts
 * it with its type, duration and contents. VideoPostCallback handles the reply using the copy kept
 * in recordedFile.
 */
package com.uxcam.video;

import android.content.Context;

import com.uxcam.datamodel.UserPrefs;
import com.uxcam.file.FileStorage;
import com.uxcam.http.HttpClient;
import com.uxcam.http.RequestParams;
import com.uxcam.service.HttpPostService;
import com.uxcam.util.AppUtils;
import com.uxcam.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;

public class VideoSender {

    static String TAG = ConditionalVideoSender.class.getSimpleName();
    protected Context context;
    /**
     * Set on each sendVideo call and read later by VideoPostCallback, so a second send before the
     * first reply replaces it.
     */
    protected File recordedFile;


    public VideoSender(Context context) {
        this.context = context;
    }

    public void sendVideo(File mp4File, String appDeviceId, String videoType) {
        // The copy is named after the current time in milliseconds with .mp4 appended.
        recordedFile = AppUtils.copyFile(mp4File, System.currentTimeMillis() + ".mp4");
        // The upload is tracked for the copy, the file the callback ends it for.
        HttpPostService.startUpload(recordedFile);

        try {
            String durationType;

            // Only screen and camera are accepted. Any other type returns after startUpload has
            // already run, and nothing here ends that upload.
            if (videoType.equals("screen")) {
                durationType = "sv_duration";
            } else if (videoType.equals("camera")) {
                durationType = "cv_duration";
            } else {
                return;
            }
            long videoDuration = AppUtils.getVideoDuration(context, recordedFile);

            HttpClient httpClient = AppUtils.createHttpClient();
            RequestParams params = new RequestParams();
            params.put("app_device_id", appDeviceId);
            params.put("video_type", videoType);
            // The duration key depends on the type: screen sends sv_duration and camera sends
            // cv_duration, with the value read from the copy.
            params.put(durationType, videoDuration);
            if (videoType.equals("camera")) {
                params.put("orientation","3");
            }
            try {
                params.put("file", recordedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Five minutes, that is 300000 ms.
            httpClient.setTimeout(60000 * 5);
            Logger.log(TAG," Post video called Type : " + videoType + " appDeviceId : " + appDeviceId + " duration : " + videoDuration);

            httpClient.post("https://api.uxcam.com/webservices/v3/uploadvideo", params, new VideoPostCallback(this, videoType));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendLatest(String mediaType) {
        try {
            File video = null;
            File[] allFiles = new File[0];

            if (mediaType.equals("screen")) {
                String videoDirectory = FileStorage.getVideoDirectory();
                File baseDir = new File(videoDirectory);
                allFiles = baseDir.listFiles(new ScreenFileFilter(this));
            } else if (mediaType.equals("camera")) {
                String videoDirectory = FileStorage.getVideoDirectory();
                File baseDir = new File(videoDirectory);
                allFiles = baseDir.listFiles(new CameraFileFilter(this));
            }

            // listFiles returns null for a missing or unreadable directory, and allFiles stays
            // empty for an unknown media type. In either case nothing is sent.
            if (allFiles != null && allFiles.length > 0) {
                video = allFiles[0];
            }

            if (video != null) {
                String appDeviceId = new UserPrefs(context).getAppDeviceId();
                sendVideo(video, appDeviceId, mediaType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
