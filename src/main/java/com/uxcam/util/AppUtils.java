/*
 * Static helpers shared across the SDK: finding the application and the current activity without a
 * Context, measuring session time, checking permissions and session state, and file tasks such as
 * creating directories, copying files and reading a video's duration. Failures are logged through
 * Logger and turned into a fallback value (null, 0, or a file that may be incomplete) rather than
 * thrown, so callers must check what they get back.
 */
package com.uxcam.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;

import com.uxcam.SessionManager;
import com.uxcam.http.HttpClient;
import com.uxcam.video.screen.ScreenTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Iterator;

public final class AppUtils {

    static final String TAG = AppUtils.class.getSimpleName();

    public static final String cameraPermission = Manifest.permission.CAMERA;

    private AppUtils() {
    }

    /**
     * The running application, found without a Context since startWithKey gets none.
     */
    public static Application getApplication() {
        try {
            // Reflection on ActivityThread.currentApplication; any failure, such as a missing
            // class or method or a bad cast, gives null after logging.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            Logger.log(TAG, e);
            return null;
        }
    }

    /**
     * Elapsed time between the two calendars in milliseconds: the session clock of the timeline.
     */
    public static int millisBetween(Calendar from, Calendar to) {
        // The long difference is cast to int, so it wraps past 2,147,483,647 ms (about 24.8 days);
        // 90 s gives 90000, and to before from gives a negative value.
        return (int) (to.getTimeInMillis() - from.getTimeInMillis());
    }

    public static File ensureDirectory(String path) {
        File dir = new File(path);
        // mkdirs runs only when the path is not already a directory; a failure is only logged, so
        // the returned File may not exist.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.log(TAG, "Could not create " + path);
        }
        return dir;
    }

    public static boolean getSessionState() {
        return SessionState.active;
    }

    public static boolean hasPermission(String permission, boolean logIfMissing) {
        Context context = SessionManager.getContext();
        // Without a Context the permission counts as not granted.
        boolean granted = context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && logIfMissing) {
            Logger.log(TAG, "Permission missing: " + permission);
        }
        return granted;
    }

    /**
     * The last started activity that has not been stopped.
     */
    public static Activity getCurrentActivity() {
        Activity current = null;
        // Walks to the last element, the most recently added activity; an empty list gives null.
        for (Iterator<Activity> it = ScreenTracker.activities.iterator(); it.hasNext(); ) {
            current = it.next();
        }
        return current;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Copies src beside itself under newName and returns the copy.
     */
    public static File copyFile(File src, String newName) {
        // The copy is placed in the same directory as src, and an existing file of that name is
        // overwritten.
        File copy = new File(src.getParentFile(), newName);
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at end of file, which ends the loop; each chunk is at most
                    // 8192 bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // The copy is returned even after an I/O error, so it may be missing or partial.
            Logger.log(TAG, e);
        }
        return copy;
    }

    /**
     * Duration in milliseconds, or 0 when the file can't be read.
     */
    public static long getVideoDuration(Context context, File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, android.net.Uri.fromFile(video));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string of milliseconds. Missing metadata gives 0, and a
            // non-numeric value throws NumberFormatException, which the RuntimeException catch
            // below handles.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Logger.log(TAG, e);
            return 0;
        } finally {
            try {
                // Releasing in finally frees the retriever on every path; a failure to release is
                // only logged.
                retriever.release();
            } catch (Exception e) {
                Logger.log(TAG, e);
            }
        }
    }

    public static HttpClient createHttpClient() {
        return new HttpClient();
    }
}
