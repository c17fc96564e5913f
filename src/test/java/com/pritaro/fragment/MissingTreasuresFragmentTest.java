/*
 * Saves a LOST treasure for a newly signed-up owner and opens MainActivity straight onto the
 * missing-treasures list through the extra_fragment extra. It waits until the treasure's objectId
 * shows up among the list's ids, then clicks that row and checks both the details intent it starts
 * and the seen-items record.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The list of others' lost treasures as MainActivity opens it: a nearby, paid LOST treasure is
 * listed, and a tap marks it seen and opens its details.
 */
public class MissingTreasuresFragmentTest extends BackendTest {

	@Test
	public void listsNearbyLostTreasureAndOpensItsDetails() throws Exception {
		ParseUser owner = signUpUser(uniqueEmail(), "secret1");
		final ParseObject lost = newTreasure(owner, "Wallet " + UUID.randomUUID(), Status.LOST);
		lost.save();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The extra carries the fragment class's simple name, so renaming MissingTreasuresFragment
		// changes the value MainActivity receives.
		intent.putExtra("extra_fragment", MissingTreasuresFragment.class.getSimpleName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvMissingTreasures_FMT);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ids(list).contains(lost.getObjectId());
			}
		});
		// The position is read from the list's own order once loading is done, so the click hits
		// this treasure wherever the query sorted it.
		int position = ids(list).indexOf(lost.getObjectId());

		// The click passes no view and an id of 0, so the fragment's item handler has to find the
		// treasure from the position alone.
		list.performItemClick(null, position, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TreasureDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(lost.getObjectId(), details.getStringExtra("treasureId"));
		assertTrue(SharedPreferences.getMissingTreasureSeenItems().contains(lost.getObjectId()));
	}
}
