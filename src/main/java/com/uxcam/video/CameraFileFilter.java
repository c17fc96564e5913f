/*
 * Filename filter for VideoSender.sendLatest that accepts only names ending in camera.mp4. accept
 * looks at the name alone.
 */
package com.uxcam.video;

import java.io.File;
import java.io.FilenameFilter;

final class CameraFileFilter implements FilenameFilter {
    final VideoSender sender;

    CameraFileFilter(VideoSender videoSender) {
        this.sender = videoSender;
    }

    @Override public final boolean accept(File dir, String name) {
        return name.endsWith("camera.mp4");
    }
}
