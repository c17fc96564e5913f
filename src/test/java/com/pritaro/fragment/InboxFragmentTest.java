/*
 * Tests InboxFragment against the Parse backend. One test deletes a message by swiping its row,
 * and another lists a message offline from the device's local datastore after an online load. The
 * third shows the empty state when loading fails because the session was deleted on the server.
 * Messages are sent from and to the signed-in user so they land in that user's own inbox. The
 * static helpers find a row by sender name, wait for it, build an Intent that opens MainActivity
 * straight on the inbox, and synthesise a left swipe.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import bolts.Task;

public class InboxFragmentTest extends BackendTest {

	/** A swipe on the inbox's one message shows Delete; pressed, the row is removed on the server and the inbox is empty. */
	@Test
	public void swipedMessageIsDeletedAndTheInboxShowsItsEmptyText() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		// A random sender name makes this message's row findable among other data on the shared
		// backend.
		final String sender = "Sender " + UUID.randomUUID();
		final ParseObject message = new ParseObject("FLMessage");
		message.put("fromUser", me);
		message.put("toUser", me);
		message.put("fromDisplayName", sender);
		message.put("text", "Is this your wallet?");
		message.put("isUnread", true);
		message.save();

		MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.INBOX).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.lvMessages_IF);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Rows exist as children only after the list has loaded and laid out, so the
				// lookup is polled.
				return row(list, sender) != null;
			}
		});

		View row = row(list, sender);
		swipeLeft(row);
		View delete = row.findViewById(R.id.tvDelete_IMT);
		int[] rowAt = new int[2];
		int[] deleteAt = new int[2];
		row.getLocationOnScreen(rowAt);
		delete.getLocationOnScreen(deleteAt);
		// The Delete button has slid in at the row's right edge.
		assertEquals(rowAt[0] + row.getWidth(), deleteAt[0] + delete.getWidth());
		delete.performClick();

		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Deleting sets isRemoved on the server row instead of removing it; fetch polls
				// the server copy.
				return message.fetch().getBoolean("isRemoved");
			}
		});
		// Idling lets the list apply the server answer, so the empty view is shown and holds the
		// no-messages text.
		shadowOf(Looper.getMainLooper()).idle();
		TextView empty = (TextView) main.findViewById(R.id.tvEmptyView_FI);
		assertTrue(empty.isShown());
		assertEquals(main.getString(R.string.messages_no_messages), empty.getText().toString());
	}

	/** A message the inbox listed, next to a club's message, is listed offline from the device's copy. */
	@Test
	public void messageListedOnlineIsListedOffline() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		String sender = "Sender " + UUID.randomUUID();
		ParseObject message = new ParseObject("FLMessage");
		message.put("fromUser", me);
		message.put("toUser", me);
		message.put("fromDisplayName", sender);
		message.put("text", "Is this your wallet?");
		message.save();
		ParseObject club = club("Club " + UUID.randomUUID(), false, null);
		member(club, me);
		final ParseObject clubMessage = new ParseObject("FLGroupMessage");
		clubMessage.put("groupID", club);
		clubMessage.put("subject", "Cleanup");
		clubMessage.put("groupToMembers", true);
		clubMessage.save();

		// The first opening is online; the inbox loads the message and keeps copies on the device.
		awaitRow(open(MainActivity.class, inbox()).get(), sender);
		// The club's messages are on the device once the inbox has loaded them.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The club message is counted in the local datastore, not on the server, so this
				// shows it was stored on the device.
				return ParseQuery.getQuery("FLGroupMessage").fromLocalDatastore().whereEqualTo("objectId",
						clubMessage.getObjectId()).count() == 1;
			}
		});
		// With no active network reported, the second opening has to use the device's copy.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		awaitRow(open(MainActivity.class, inbox()).get(), sender);
	}

	/**
	 * Opens MainActivity straight on the inbox through extra_fragment, named by the fragment's
	 * simple class name.
	 */
	private static Intent inbox() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", InboxFragment.class.getSimpleName());
	}

	private static void awaitRow(MainActivity main, final String sender) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.lvMessages_IF);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, sender) != null;
			}
		});
	}

	/** With the session ended on the server, the messages fail to load: the inbox says so and stops loading. */
	@Test
	public void failedLoadEndsWithTheEmptyInbox() throws Exception {
		signUpUser(uniqueEmail(), "secret-1");
		// The current session is awaited and then deleted on the server, so later requests with
		// its token fail.
		Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
		session.waitForCompletion();
		session.getResult().delete();

		MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.INBOX).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitShown(main, R.id.tvEmptyView_FI);
		// Once the empty view is shown, the progress indicator must be hidden and the toast must
		// name the failure.
		assertFalse(main.findViewById(R.id.pbProgressIndicator_FI).isShown());
		assertEquals(main.getString(R.string.text_error_cannot_load_messages), ShadowToast.getTextOfLatestToast());
	}

	/** The list's row showing the sender's name, or null. */
	private static View row(ListView list, String sender) {
		// Only laid-out children are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.fromDisplayNameTextView);
			if (name != null && sender.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger drags the row from its right edge most of the way to the left and lifts. */
	private static void swipeLeft(View row) {
		long down = SystemClock.uptimeMillis();
		float y = row.getHeight() / 2f;
		// Starting 10 px inside the right edge; with a 400 px row, from is 390 and each of the ten
		// moves goes 38 px left, reaching x = 10.
		float from = row.getWidth() - 10;
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int step = 1; step <= 10; step++) {
			// Each move is 10 ms after the last, and the lift comes at 110 ms, after the tenth
			// move at 100 ms.
			row.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					from - step * (from - 10) / 10, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10, y, 0));
		// A second of idle lets the slide finish before the Delete button's place is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
