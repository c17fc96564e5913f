/*
 * Plays the bundled message-sending video and decides what follows when it ends. When launched
 * from TreasureEditorActivity it is a tutorial step: it shows a dialog, advances the stored user
 * level and returns to MainActivity. Otherwise it returns RESULT_OK. For treasures not yet found,
 * a Handler polls playback once a second and shows a non-cancelable info dialog near the end. Back
 * is disabled, and onStop stops both the polling and the playback.
 */
package com.pritaro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.pritaro.R;
import com.pritaro.dialog.TutorialDialogManager;
import com.pritaro.enums.Status;
import com.pritaro.enums.UserLevel;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.DialogHelper;

public class SendVideoActivity extends BaseActivity {

	private VideoView mVideoView;
	private TextView tvIndicator;
	private Handler mHandler;
	/**
	 * Shared by infoPopUp, onVideoCompleted and onStop so they all cancel the same pending poll.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			setInfoPopUpInLast3Sec();
		}
	};
	private int mStatus;
	private String mExtraFrom;
	private View mDialogView;
	private AlertDialog mInfoDialog;

	@Override
	public int getContainerId() {
		// Returns 0; this activity adds no fragments.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_view);

		checkExtra();

		mVideoView = (VideoView) findViewById(R.id.vwMessageSending);
		tvIndicator = (TextView) findViewById(R.id.tvIndicator_DSIS);

		mHandler = new Handler();
	}

	private void checkExtra() {
		Intent intent = getIntent();
		mExtraFrom = intent.getStringExtra("extra_fragment");
		// Defaults to -1 when the extra is missing.
		mStatus = intent.getIntExtra("extra_status", -1);
	}

	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both run on every resume, so returning to the screen inflates a new dialog view and
		// plays the video again from its start.
		inflateCustomDialogView();

		displaySendVideo();
	}

	private void inflateCustomDialogView() {
		mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_search_is_started, null,
				false);
	}

	private void displaySendVideo() {
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				onVideoCompleted();
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				onVideoPrepared();
			}
		});

		// The raw resource is addressed by its numeric id through an android.resource URI.
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message_sending));

		mVideoView.start();
	}

	private void onVideoCompleted() {
		if (isTutorial()) {
			showTutorialDialog();
		} else {
			// finish only schedules the close, so the cleanup below still runs.
			setResult(RESULT_OK);
			finish();
			
			// The info dialog is only scheduled for unfound treasures, so only then is it
			// dismissed.
			if (!isFoundTreasure()) {
				mInfoDialog.dismiss();
			}
			mHandler.removeCallbacks(mRunnable);
		}
	}

	private void onVideoPrepared() {
		// Polling starts once the video is prepared, when getDuration returns the real length.
		if (!isTutorial() && !isFoundTreasure()) {
			 infoPopUp();
		}
	}

	private boolean isTutorial() {
		// A null extra means this is not a tutorial.
		return mExtraFrom == null ? false : mExtraFrom.equals(TreasureEditorActivity.class.getSimpleName());
	}

	private boolean isFoundTreasure() {
		return mStatus == Status.FOUND.getStatusId();
	}

	private void showTutorialDialog() {
		TutorialDialogManager.showDialog(this, mHelper);
	}

	private final DialogHelper mHelper = new DialogHelper() {

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public String getDescription() {
			return getString(R.string.dialog_search_is_started);
		}

		@Override
		public void performAction() {
			// The level is saved before MainActivity starts, so the next screen sees the new
			// level.
			setUserLevelToNext();
			startBaseActivity();
		}

		@Override
		public String getBtnText() {
			return getString(R.string.last_step);
		}
	};

	private final void startBaseActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void setUserLevelToNext() {
		SharedPreferences.setUserLevel(UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel());
	}

	/**
	 * This polls once per second. When playback is within 3 seconds of the end, it shows the
	 * dialog and stops rescheduling.
	 */
	private void setInfoPopUpInLast3Sec() {
		int duration = mVideoView.getDuration();
		// The whole duration counts, as the video is a local resource whose buffer percentage stays
		// 0. Example: a 20000 ms duration gives 20 s, so the dialog shows from 17 s onward.
		int durationInSec = duration / 1000;
		// Seconds are truncated too: at 16900 ms, current is 16, still below 17, so polling
		// continues for another second.
		int current = mVideoView.getCurrentPosition() / 1000;
		
		Log.d("SendVideo", "current: " + current + ", duration: " + durationInSec);

		if (current < durationInSec - 3) {
			infoPopUp();
		} else {
			mInfoDialog = new AlertDialog.Builder(this).setView(mDialogView).setCancelable(false).create();

			mInfoDialog.show();
		}
	}

	private void infoPopUp() {
		// Removing first keeps at most one poll queued, even when this is called again.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 1000);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mRunnable);
		mVideoView.stopPlayback();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the tutorial dialog so it does not outlive the activity.
		TutorialDialogManager.dismissDialog();
		super.onDestroy();
	}

}
