/*
 * Plays a bundled video in a full-screen, title-less dialog pinned to the top of its window, and
 * near the end of playback shows a second, smaller pop-up built from a separately inflated layout.
 * The constructor sets up the window, inflates the pop-up view and starts playback. Once the
 * player is prepared, a Handler posts a one-second check that compares the current position with
 * the duration and either shows the pop-up or posts itself again. Completion dismisses this dialog
 * and any pop-up and cancels the pending check, and onStop cancels it too. mHandler, mRunnable and
 * mInfoDialog are shared by the listeners and this polling loop.
 */
package com.pritaro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pritaro.R;

public class MessageSentVideoDialog extends Dialog {

    private Context mContext;
    private VideoView mVideoView;
    private AlertDialog mInfoDialog;
    private View mDialogView;
    private Handler mHandler;

    public MessageSentVideoDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        // The window feature must be requested before setContentView adds content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_video_view);

        mContext = context;
        mVideoView = (VideoView) findViewById(R.id.vwMessageSending);
        // The no-argument Handler binds to the looper of the constructing thread, so every polling
        // check runs on that thread.
        mHandler = new Handler();

        // The pop-up view is inflated once here and reused by every AlertDialog the polling loop
        // builds.
        inflateCustomDialogView();
        setCancelable(true);
        initDialogLocation();
        // Playback starts from inside the constructor, so the video begins as soon as the object
        // exists.
        displaySendVideo();
    }

    private void inflateCustomDialogView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null parent and attachToRoot false, the view stays detached until the pop-up's
        // setView takes it.
        mDialogView = inflater.inflate(R.layout.dialog_search_is_started, null, false);
    }

    private void displaySendVideo() {
        MediaController mediaController = new MediaController(mContext);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion ends the whole flow: the video dialog closes, the pop-up closes if it
                // was created, and the loop is cut off below.
                MessageSentVideoDialog.this.dismiss();
                if (mInfoDialog != null) {
                    mInfoDialog.dismiss();
                }

                // Without this, a check still queued at completion could create a pop-up after the
                // video dialog is gone.
                mHandler.removeCallbacks(mRunnable);
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Polling waits for preparation because getDuration gives no real length before
                // the player is prepared.
                infoPopUp();
            }
        });

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // video is read from the app's own resources.
        Uri videoPath = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.message_sending);
        mVideoView.setVideoURI(videoPath);
        mVideoView.start();
    }

    private void setInfoPopUpInLast3Sec() {
        // The whole duration in seconds: the video is a local resource, whose buffer percentage
        // stays 0. For example, 20000 ms gives 20.
        int duration = mVideoView.getDuration() / 1000;
        int current = mVideoView.getCurrentPosition() / 1000;
        Log.d("SendVideo", "current: " + current + ", duration: " + duration);

        // Uses integer seconds. With a duration of 20, the pop-up appears once current reaches 17.
        if (current >= duration - 3) {
            // Once the pop-up is shown the runnable is not posted again, so each run of the loop
            // ends here.
            mInfoDialog = new AlertDialog.Builder(mContext).setView(mDialogView)
                    .create();
            mInfoDialog.show();
        } else {
            // Still more than 3 seconds left, so the check runs again one second later.
            infoPopUp();
        }
    }

    private void infoPopUp() {
        // SECOND_IN_MILLIS is 1000, so checks are spaced one second apart.
        mHandler.postDelayed(mRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * A single Runnable instance is kept in a field because removeCallbacks cancels posts by
     * identity; a new instance per post could not be removed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            setInfoPopUpInLast3Sec();
        }
    };

    /**
     * Also runs when the dialog is cancelled with back before the video ends, so no pop-up is
     * created after the video dialog is gone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Set location of alert dialog window at top screen.
     */
    private void initDialogLocation() {
        // Gravity TOP with zero x and y offsets puts the window against the top edge; a dimAmount
        // of 1 is the fully dark end of the 0-to-1 range.
        final WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.x = 0;
        wmlp.y = 0;
        wmlp.dimAmount = 1f;

        getWindow().setAttributes(wmlp);
        // WRAP_CONTENT on both axes sizes the window to its content instead of the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
