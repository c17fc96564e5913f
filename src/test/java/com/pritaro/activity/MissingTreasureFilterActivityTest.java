/*
 * Checks that the lost list on the main screen is re-sorted and filtered once the Filter screen's
 * result comes back. Three lost treasures are saved that differ in lost time, position and
 * category. The test waits until all three are listed, then builds the Filter screen from the
 * intent the list's action view started and taps two options. The Filter screen's result code and
 * intent are then handed back to the main screen, as the system would deliver them.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;
import com.pritaro.fragment.MissingTreasuresFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The lost list's Filter screen, opened from the list's action button: its sort and shown types change the list. */
public class MissingTreasureFilterActivityTest extends BackendTest {

	@Test
	public void sortByDistanceAndATypeTakenOutChangeTheList() throws Exception {
		deviceAtAPlaceOfItsOwn();
		ParseUser owner = signUpUser(uniqueEmail(), "secret-1");
		final ParseObject near = newTreasure(owner, "Near " + UUID.randomUUID(), Status.LOST);
		// 7,200,000 ms is two hours, so near was lost before far and comes after it in the
		// newest-first order asserted below.
		near.put("lostAt", new Date(System.currentTimeMillis() - 7200000L));
		final ParseObject far = newTreasure(owner, "Far " + UUID.randomUUID(), Status.LOST);
		ParseGeoPoint farther = far.getParseGeoPoint("location");
		// Adding 0.05 degrees of longitude moves far away from the point it was given, while near
		// keeps that point, so sorting by distance must put near before far.
		far.put("location", new ParseGeoPoint(farther.getLatitude(), farther.getLongitude() + 0.05));
		final ParseObject person = newTreasure(owner, "Person " + UUID.randomUUID(), Status.LOST);
		// Category and subcategory are both set to the person id, so taking the person type out of
		// the filter hides this treasure.
		person.put("category", Category.PERSON.getCategoryId());
		person.put("subCategory", Category.PERSON.getCategoryId());
		// Each treasure is saved only once all its fields are set, so the list's first load sees
		// the final values.
		near.save();
		far.save();
		person.save();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The extra names the fragment by its simple class name, which opens the main screen
		// straight on the lost list.
		intent.putExtra("extra_fragment", MissingTreasuresFragment.class.getSimpleName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		final ListView list = (ListView) main.findViewById(R.id.lvMissingTreasures_FMT);
		// The list fills from the backend asynchronously, so its contents are polled until all
		// three ids are present.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ids(list).containsAll(Arrays.asList(near.getObjectId(), far.getObjectId(), person.getObjectId()));
			}
		});
		// Newest first: the far one was lost last.
		assertTrue(ids(list).indexOf(far.getObjectId()) < ids(list).indexOf(near.getObjectId()));

		// The action view opens the Filter screen; its intent builds that screen and also serves
		// as the request that receiveResult answers.
		main.findViewById(R.id.action_bar_action_textView).performClick();
		Intent started = nextStarted(main);
		MissingTreasureFilterActivity filter = Robolectric.buildActivity(MissingTreasureFilterActivity.class, started).setup().get();
		ListView options = (ListView) filter.findViewById(R.id.lvFilterMissingTreasure);
		// Sort by distance is chosen and the person type taken out; the asserts after the result
		// check both effects.
		tap(options, ScannerCategory.DISTANCE);
		tap(options, ScannerCategory.PERSON);
		filter.findViewById(R.id.action_bar_action_textView).performClick();
		ShadowActivity shadowFilter = shadowOf(filter);
		// Passing the started intent lets the main screen match the result to its own request.
		shadowOf(main).receiveResult(started, shadowFilter.getResultCode(), shadowFilter.getResultIntent());

		assertTrue(ids(list).contains(far.getObjectId()));
		assertTrue(ids(list).indexOf(near.getObjectId()) < ids(list).indexOf(far.getObjectId()));
		assertFalse(ids(list).contains(person.getObjectId()));
		controller.pause().stop().destroy();
	}

	/** Taps the option's row as shown. */
	private static void tap(ListView options, ScannerCategory option) {
		// Only rows on screen are searched: the first visible position plus the child index gives
		// the adapter position. An option that is scrolled off is skipped without failing. The ==
		// test needs the adapter's items to be the enum constants themselves.
		for (int i = 0; i < options.getChildCount(); i++) {
			int position = options.getFirstVisiblePosition() + i;
			if (options.getAdapter().getItem(position) == option) {
				options.performItemClick(options.getChildAt(i), position, position);
			}
		}
	}
}
