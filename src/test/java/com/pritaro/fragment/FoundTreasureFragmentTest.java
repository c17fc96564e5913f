/*
 * Drives the Found list of MainActivity through Robolectric against the live Parse backend. The
 * first test saves a found and a lost treasure for one user, then signs up a second user, opens
 * the list from the side menu and polls until rows arrive. The second test starts a search from
 * the list. It first finds a category with no found treasures on the server, searches the
 * LITTLE_THING category and checks a row's grey-until-seen background. It then searches the empty
 * category for the no-results message and leaves a search before it answers. categoryRow looks up
 * a search parameter row by its tag.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.SearchActivity;
import com.pritaro.adapter.SearchResultAdapter;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The Found list, opened from the side menu, and the search begun from it. */
public class FoundTreasureFragmentTest extends BackendTest {

	/** Another user's found item is listed, their lost one is not. */
	@Test
	public void listsFoundTreasuresOnly() throws Exception {
		deviceAtAPlaceOfItsOwn();
		ParseUser finder = signUpUser(uniqueEmail(), "secret-1");
		ParseObject found = newTreasure(finder, "Umbrella " + UUID.randomUUID(), Status.FOUND);
		ParseObject lost = newTreasure(finder, "Scarf " + UUID.randomUUID(), Status.LOST);
		found.save();
		lost.save();
		// The second sign-up makes a different user current, so the finder's items are seen as
		// another user's.
		signUpUser(uniqueEmail(), "secret-1");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		menuItem(controller.get(), PageHolder.FOUND_TREASURES).performClick();
		// Idling runs the fragment change queued by the menu click before the list view is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) controller.get().findViewById(R.id.lvMissingTreasures_FMT);
		// Rows come after a backend round trip, so the test polls for a non-empty adapter instead
		// of asserting at once.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertTrue(ids(list).contains(found.getObjectId()));
		assertFalse(ids(list).contains(lost.getObjectId()));
		assertTrue(texts(list).contains(found.getString("name")));
		controller.pause().stop().destroy();
	}

	/** A search from the Found list finds found items of the category only; an empty category says so. */
	@Test
	public void searchFromFoundListFindsFoundTreasuresOnly() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		ParseObject found = newTreasure(me, "Gloves " + UUID.randomUUID(), Status.FOUND);
		ParseObject lost = newTreasure(me, "Hat " + UUID.randomUUID(), Status.LOST);
		found.save();
		lost.save();
		ScannerCategory empty = null;
		for (ScannerCategory category : ScannerCategory.getShowList()) {
			// The query counts FOUND, not removed treasures of the category's subCategory id; the
			// empty == null check stops querying once the first empty category is found, so empty
			// is the first one.
			if (empty == null && ParseQuery.getQuery("FLTreasure").whereEqualTo("status", Status.FOUND.getStatusId())
					.whereEqualTo("isRemoved", false).whereEqualTo("subCategory", category.getSubCategoryId()).count() == 0) {
				empty = category;
			}
		}
		// The no-results step needs such a category, so without one the test stops here with this
		// message.
		assertNotNull("a category without found treasures", empty);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		menuItem(main, PageHolder.FOUND_TREASURES).performClick();
		// The search view is looked up only after the fragment's view exists, otherwise the click
		// would hit null.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.tvSearch_FMT) != null;
			}
		});
		main.findViewById(R.id.tvSearch_FMT).performClick();
		// The Intent the search click started is used to build SearchActivity, so the screen gets
		// the extras the Found list put in.
		ActivityController<SearchActivity> searchScreen = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup();
		final SearchActivity search = searchScreen.get();

		categoryRow(search, ScannerCategory.LITTLE_THING).performClick();
		search.findViewById(R.id.btn_search_button).performClick();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.searcherListView) != null;
			}
		});
		SearchResultAdapter results = (SearchResultAdapter) ((ListView) search.findViewById(R.id.searcherListView)).getAdapter();
		List<String> ids = new ArrayList<String>();
		// Ids are read from the adapter instead of the laid-out children, so rows off screen still
		// count.
		for (int i = 0; i < results.getCount(); i++) {
			ids.add(results.getItem(i).getTreasure().getId());
		}
		assertTrue(ids.contains(found.getObjectId()));
		assertFalse(ids.contains(lost.getObjectId()));
		// Unseen, the first row is grey; opened once, it is seen and loses the grey.
		ListView list = (ListView) search.findViewById(R.id.searcherListView);
		// Idling 100 ms lets the list lay out its rows, so getChildAt(0) is a real row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(list.getChildAt(0).getBackground());
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNull(list.getChildAt(0).getBackground());

		// Back leaves the results so that the category rows can be tapped again.
		search.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		categoryRow(search, empty).performClick();
		search.findViewById(R.id.btn_search_button).performClick();
		assertEquals("Nothing matches your search.", dialogMessage());

		// Left before the search answers, the screen shows nothing more.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		search.findViewById(R.id.btn_search_button).performClick();
		// The newest dialog right after the click is taken as the search's progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		search.onBackPressed();
		// The screen is destroyed while the search may still be running.
		searchScreen.pause().stop().destroy();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// The same dialog still being the newest shows that a late answer opened no result or
		// message dialog on the destroyed screen.
		assertSame(progress, ShadowDialog.getLatestDialog());
		controller.pause().stop().destroy();
	}

	/**
	 * Tags are compared by identity, which works for enum constants; with no match it returns
	 * null, and the caller's click then throws.
	 */
	private static View categoryRow(SearchActivity search, ScannerCategory category) {
		ViewGroup params = (ViewGroup) search.findViewById(R.id.wrapper_search_params);
		for (int i = 0; i < params.getChildCount(); i++) {
			if (params.getChildAt(i).getTag() == category) {
				return params.getChildAt(i);
			}
		}
		return null;
	}
}
