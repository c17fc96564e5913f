/*
 * Filename filter for VideoSender.sendLatest that accepts only names ending in screen.mp4. accept
 * looks at the name alone.
 */
package com.uxcam.video;

import java.io.File;
import java.io.FilenameFilter;

final class ScreenFileFilter implements FilenameFilter {
    final VideoSender sender;

    ScreenFileFilter(VideoSender videoSender) {
        this.sender = videoSender;
    }

    @Override public final boolean accept(File dir, String name) {
        return name.endsWith("screen.mp4");
    }
}
