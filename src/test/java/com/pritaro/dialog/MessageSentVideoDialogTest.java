package com.pritaro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.VideoView;

import com.pritaro.BackendTest;
import com.pritaro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** The full-screen sending video shown as a dialog, with its info pop-up near the end of the 4 s clip. */
public class MessageSentVideoDialogTest extends BackendTest {

	@Test
	public void popUpComesInTheLastThreeSecondsAndGoesWithTheVideo() {
		MessageSentVideoDialog dialog = playing();
		VideoView video = (VideoView) dialog.findViewById(R.id.vwMessageSending);
		assertEquals("android.resource://com.pritaro/" + R.raw.message_sending, shadowOf(video).getVideoURIString());
		// Checks of the time left begin once the player reports it is prepared.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// At position 0 all 4 s of the clip remain, more than the last three, so no pop-up is
		// expected yet.
		idle(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Seeking to 1000 ms leaves 3000 ms of the 4000 ms clip, which is inside the last three
		// seconds.
		video.seekTo(1000);
		idle(1);
		AlertDialog popUp = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popUp.isShowing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(popUp.isShowing());
		assertFalse(dialog.isShowing());
	}

	/** Back before the end leaves no pop-up behind; a video run to its end before the first check just closes. */
	@Test
	public void backOrAnEarlyEndLeavesNoPopUp() {
		MessageSentVideoDialog dialog = playing();
		VideoView video = (VideoView) dialog.findViewById(R.id.vwMessageSending);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Back comes first, and then the seek leaves 1 s. No pop-up may appear, because the dialog
		// is already gone.
		dialog.onBackPressed();
		video.seekTo(3000);
		idle(3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		dialog = playing();
		ShadowVideoView ended = shadowOf((VideoView) dialog.findViewById(R.id.vwMessageSending));
		ended.getOnPreparedListener().onPrepared(null);
		// The clip ends before any idle time passes, so no check runs while it plays.
		ended.getOnCompletionListener().onCompletion(null);
		idle(3);
		assertFalse(dialog.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The dialog shown over a screen; its player gives the clip's 4 s. */
	private MessageSentVideoDialog playing() {
		MessageSentVideoDialog dialog = new MessageSentVideoDialog(open(Activity.class, null).get());
		dialog.show();
		// The shadow player has no real clip, so its duration is set to the clip's 4000 ms for the
		// time-left arithmetic.
		shadowOf((VideoView) dialog.findViewById(R.id.vwMessageSending)).setDuration(4000);
		return dialog;
	}

	/**
	 * Moves the main looper's clock forward and runs the delayed posts that fall due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
