/*
 * Opens TreasureDetailsSimpleActivity for a handed-over treasure and for a plain lost one, and
 * checks its first value, its History menu and its small map. Treasures and sales are stored on
 * the backend first. The tests wait for the name to appear in the details' value text, which is
 * what marks the treasure as loaded. The History test counts the owners listed. The map test shows
 * that a map click before the load starts nothing, and one after it opens MapFullViewActivity.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Status;
import com.pritaro.fragment.MyTreasureFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TreasureDetailsSimpleActivityTest extends BackendTest {

	/**
	 * Ann handed her bike to Bob, who hands it on to Cy. Cy's row in My Treasures, waiting for him to
	 * take it, opens the simple details, whose History lists Ann until the day Bob took it and Bob as
	 * its current owner.
	 */
	@Test
	public void handedOverTreasureShowsItsDetailsAndOwners() throws Exception {
		ParseUser ann = register("Ann");
		ParseUser.logOut();
		ParseUser bob = register("Bob");
		ParseUser.logOut();
		ParseUser cy = register("Cy");
		String name = "Bike " + UUID.randomUUID();
		// Cy owns the bike already, but it is still marked as waiting to be taken.
		ParseObject bike = newTreasure(cy, name, Status.HAVE);
		bike.put("waitingForBuy", true);
		bike.save();
		sale(bike, ann, bob, new Date());
		// The second hand-over has no date: it is the one still waiting for Cy.
		sale(bike, bob, cy, null);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", MyTreasureFragment.class.getSimpleName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).setup();
		MainActivity main = controller.get();
		// The sticky-header list wraps a plain ListView, which is what gets rows and clicks.
		final ListView rows = ((StickyListHeadersListView) main.findViewById(R.id.lvStickyList_FMyT)).getWrappedList();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one row, the bike, has to be listed before it is clicked.
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		final TreasureDetailsSimpleActivity details = Robolectric.buildActivity(TreasureDetailsSimpleActivity.class,
				nextStarted(main)).setup().get();
		// The main screen is taken down before the details finish loading, so they load on their
		// own.
		controller.pause().stop().destroy();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.valueTextView)).getText().length() > 0;
			}
		});
		assertEquals(name, ((TextView) details.findViewById(R.id.valueTextView)).getText().toString());

		assertTrue(shadowOf(details).clickMenuItem(R.id.option_treasure_history));
		TreasureHistoryActivity history = Robolectric.buildActivity(TreasureHistoryActivity.class,
				nextStarted(details)).setup().get();
		final ListView owners = (ListView) history.findViewById(R.id.list_treasure_history);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return owners.getVisibility() == View.VISIBLE;
			}
		});
		// Two owners: Ann, with the date until she owned it, and Bob as the current owner; Cy is
		// not listed yet.
		assertEquals(2, owners.getAdapter().getCount());
		String first = texts(owners.getAdapter().getView(0, null, owners));
		String second = texts(owners.getAdapter().getView(1, null, owners));
		// The row text is the failure message, so a failing run shows what the row held.
		assertTrue(first, first.startsWith("Ann ") && first.contains("Owner until "));
		assertTrue(second, second.startsWith("Bob ") && second.contains("Current owner"));
	}

	/** A tap on the small map before the treasure has come does nothing; after, it opens the full map. */
	@Test
	public void mapTappedBeforeTheTreasureComesWaitsForIt() throws Exception {
		ParseObject bike = newTreasure(register("Ann"), "Bike", Status.LOST);
		bike.save();
		// Only create() runs, so the click below happens before the treasure can have loaded.
		final TreasureDetailsSimpleActivity details = Robolectric.buildActivity(TreasureDetailsSimpleActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), TreasureDetailsSimpleActivity.class).putExtra("treasureId", bike.getObjectId())).create().get();
		View map = details.findViewById(R.id.vFragmentClickWapper_ATD);
		map.performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.valueTextView)).getText().length() > 0;
			}
		});
		// The same view clicked after the load now starts the full map.
		map.performClick();
		assertEquals(MapFullViewActivity.class.getName(), nextStarted(details).getComponent().getClassName());
	}
}
