/*
 * Drives the my-treasures page of MainActivity against the backend. Treasures saved for a new user
 * are awaited in the sticky list, and a row is swiped with raw touch events dispatched to the
 * activity. The receiver side of a handover is exercised through each row's accept and reject
 * buttons. Results are read back from FLTreasure, FLTreasureSale and FLMessage with queries polled
 * by awaitUntil, because the fragment saves in the background. The controller lives in a field so
 * the row lookup searches the current activity, including after recreate.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.adapter.testtreasure.MyTreasureItem;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * My treasures, the main screen's first page: the user's treasures are listed, a swiped row deletes its
 * treasure, and the receiver of handed-over treasures answers there.
 */
public class MyTreasureFragmentTest extends BackendTest {

	/**
	 * Read through get() on every lookup, so after recreate() the helpers see the new activity and
	 * not the destroyed one.
	 */
	private ActivityController<MainActivity> mMain;

	@Test
	public void listsMyTreasuresAndSwipeDeletesOne() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		// The random suffix keeps each run's names distinct, so the substring checks on the list's
		// text match only these rows.
		final String keys = "Keys " + UUID.randomUUID();
		final String bag = "Bag " + UUID.randomUUID();
		final ParseObject lost = newTreasure(me, keys, Status.LOST);
		lost.save();
		newTreasure(me, bag, Status.FOUND).save();

		// The main screen starts with the side menu open; the user picks My treasures in it.
		mMain = open(MainActivity.class, null);
		menuItem(mMain.get(), PageHolder.MY_TREASURES).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final View list = mMain.get().findViewById(R.id.lvStickyList_FMyT);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains(keys) && texts(list).contains(bag);
			}
		});

		// The finger drags the row's surface leftwards, then taps the delete button it uncovers.
		final View row = find(list, keys);
		// Worked through: x starts 10 px inside the row's right edge, the ten moves step it left
		// 40 px at a time, and the lift lands 400 px left of the start.
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() - 10;
		float y = at[1] + row.getHeight() / 2f;
		touch(mMain.get(), MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			touch(mMain.get(), MotionEvent.ACTION_MOVE, x - step * 40, y);
		}
		touch(mMain.get(), MotionEvent.ACTION_UP, x - 400, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// A translation of 0 means the delete button has slid fully into place under the starting
		// point, which is where the next tap lands.
		assertEquals(0, row.findViewById(R.id.tvDelete_IMT).getTranslationX(), 0);
		touch(mMain.get(), MotionEvent.ACTION_DOWN, x, y);
		touch(mMain.get(), MotionEvent.ACTION_UP, x, y);

		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The treasure is expected to stay on the server flagged isRemoved, while the list
				// drops it and keeps the other treasure.
				return ParseQuery.getQuery("FLTreasure").get(lost.getObjectId()).getBoolean("isRemoved");
			}
		});
		assertFalse(texts(list).contains(keys));
		assertTrue(texts(list).contains(bag));
	}

	/** A long list of kept and lost treasures shows the kept ones first, as the statuses order them. */
	@Test
	public void longListIsOrderedByStatus() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		// Even indices get HAVE and odd ones LOST, 20 of each, so the saved order interleaves the
		// statuses and only sorting can group them.
		for (int i = 0; i < 40; i++) {
			newTreasure(me, "Item " + i, i % 2 == 0 ? Status.HAVE : Status.LOST).save();
		}

		mMain = open(MainActivity.class, null);
		menuItem(mMain.get(), PageHolder.MY_TREASURES).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final StickyListHeadersListView list = (StickyListHeadersListView) mMain.get().findViewById(R.id.lvStickyList_FMyT);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be unset while loading, hence the null check; waiting for
				// all 40 rows keeps the loop below from reading a partial list.
				return list.getAdapter() != null && list.getAdapter().getCount() == 40;
			}
		});
		for (int i = 0; i < 40; i++) {
			// Item i must be HAVE for positions 0 to 19 and LOST for 20 to 39, compared by status
			// id.
			assertEquals(i < 20 ? Status.HAVE.getStatusId() : Status.LOST.getStatusId(),
					((MyTreasureItem) list.getAdapter().getItem(i)).getTreasure().getStatus());
		}
	}

	/**
	 * Builds a one-off event with equal down and event times and no meta state, and sends it
	 * through the activity so it reaches the view under x and y. It is recycled once dispatched.
	 */
	private static void touch(MainActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void receiverRejectsOneTreasureAndAcceptsAnother() throws Exception {
		final ParseUser seller = register("Sam");
		final ParseUser buyer = register("Bea");
		// Both treasures start owned by the buyer and waiting, each with one sale row from seller
		// to buyer.
		final ParseObject rejected = handedOver(seller, buyer, "Wallet " + UUID.randomUUID());
		final ParseObject accepted = handedOver(seller, buyer, "Keys " + UUID.randomUUID());

		mMain = open(MainActivity.class, null);
		row(rejected).findViewById(R.id.btn_my_treasure_request_reject).performClick();
		assertEquals("Do you want to reject this treasure?", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Rejection counts as done when the sale row is gone and exactly one rejection
				// message went from buyer to seller; messages takes the receiver first.
				return sales(rejected).count() == 0 && messages(seller, buyer, "Treasure rejected") == 1;
			}
		});
		rejected.fetch();
		// Rejecting hands ownership back to the seller and clears the waiting flag.
		assertEquals(seller.getObjectId(), rejected.getParseUser("owner").getObjectId());
		assertFalse(rejected.getBoolean("waitingForBuy"));

		row(accepted).findViewById(R.id.btn_my_treasure_request_accept).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// getFirst reads the single sale row of the treasure; accepting keeps that row,
				// marks it accepted and dates it, and leaves the buyer as owner.
				return sales(accepted).getFirst().getBoolean("accepted")
						&& messages(seller, buyer, "Treasure accepted") == 1;
			}
		});
		assertTrue(sales(accepted).getFirst().getDate("acceptedDate") != null);
		accepted.fetch();
		assertEquals(buyer.getObjectId(), accepted.getParseUser("owner").getObjectId());
		assertFalse(accepted.getBoolean("waitingForBuy"));
	}

	/** The screen turns while the accept runs: it is sent once, and the turned list shows the treasure taken. */
	@Test
	public void acceptRunningWhileTheScreenTurnsIsSentOnce() throws Exception {
		final ParseUser seller = register("Sam");
		final ParseUser buyer = register("Bea");
		final ParseObject accepted = handedOver(seller, buyer, "Keys " + UUID.randomUUID());

		mMain = open(MainActivity.class, null);
		row(accepted).findViewById(R.id.btn_my_treasure_request_accept).performClick();
		// The activity is replaced straight after the click, before any wait lets the accept
		// finish. Requiring exactly one message checks that the new activity does not send it
		// again.
		mMain.recreate();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return messages(seller, buyer, "Treasure accepted") == 1;
			}
		});
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// row() searches the recreated activity's list, so this waits for the reloaded row
				// to hide its accept and reject buttons.
				return !row(accepted).findViewById(R.id.wrapper_my_treasure_buttons).isShown();
			}
		});
		assertTrue(sales(accepted).getFirst().getBoolean("accepted"));
	}

	/** A treasure of the seller handed over to the buyer as the transfer leaves it: waiting for the answer. */
	private static ParseObject handedOver(ParseUser seller, ParseUser buyer, String name) throws Exception {
		ParseObject treasure = newTreasure(buyer, name, Status.HAVE);
		treasure.put("waitingForBuy", true);
		treasure.save();
		sale(treasure, seller, buyer, null);
		return treasure;
	}

	private static ParseQuery<ParseObject> sales(ParseObject treasure) {
		return ParseQuery.getQuery("FLTreasureSale").whereEqualTo("treasure", treasure);
	}

	private static int messages(ParseUser to, ParseUser from, String subject) throws Exception {
		return ParseQuery.getQuery("FLMessage").whereEqualTo("toUser", to).whereEqualTo("fromUser", from)
				.whereEqualTo("subject", subject).count();
	}

	/** Idles until My treasures lists the treasure, and returns its row. */
	private View row(final ParseObject treasure) throws Exception {
		// A one-slot array lets the anonymous Callable hand the found view out, since it cannot
		// assign a local variable.
		final View[] row = new View[1];
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The lookup is repeated on every poll, so a list rebuilt by reloading or
				// recreation is still searched.
				row[0] = find(mMain.get().findViewById(R.id.lvStickyList_FMyT), treasure.getString("name"));
				return row[0] != null;
			}
		});
		return row[0];
	}

	private static View find(View view, String name) {
		// Depth-first search: a view counts only if it has the slListitem id and its text contains
		// the name. The first match in child order wins, and null means no such row yet.
		if (view.getId() == R.id.slListitem && texts(view).contains(name)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
