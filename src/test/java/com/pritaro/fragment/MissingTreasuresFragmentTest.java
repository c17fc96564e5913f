package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;
import com.pritaro.model.Treasure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * The list of others' lost treasures as MainActivity opens it: a nearby, paid LOST treasure is
 * listed, and a tap marks it seen and opens its details.
 */
public class MissingTreasuresFragmentTest extends BackendTest {

	@Test
	public void listsNearbyLostTreasureAndOpensItsDetails() throws Exception {
		ParseUser owner = new ParseUser();
		owner.setUsername(uniqueEmail());
		owner.setPassword("secret1");
		owner.signUp();
		ParseObject lost = newTreasure(owner, "Wallet " + UUID.randomUUID(), Status.LOST);
		lost.save();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("extra_fragment", MissingTreasuresFragment.class.getSimpleName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvMissingTreasures_FMT);
		int position = awaitRow(list, lost.getObjectId());

		list.performItemClick(null, position, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TreasureDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(lost.getObjectId(), details.getStringExtra("treasureId"));
		assertTrue(SharedPreferences.getMissingTreasureSeenItems().contains(lost.getObjectId()));
	}

	/** Idles the main looper until the list holds the treasure, and gives its position. */
	private static int awaitRow(ListView list, String treasureId) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (treasureId.equals(((Treasure) list.getAdapter().getItem(i)).getId())) {
					return i;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("the treasure was not listed");
			}
			Thread.sleep(10);
		}
	}
}
