package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.ScannerActivity;
import com.pritaro.activity.SetLocationActivity;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The cards of the found list: Cancel shows the next card, OK opens the reply about the card shown,
 * and the scanner button opens the scanner for found items.
 */
public class TinderFragmentTest extends BackendTest {

	@Test
	public void cardsOfTheFoundList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAtAPlaceOfItsOwn();
		ParseUser owner = register("Olga");
		// The random suffix keeps the names apart from rows of other runs on the same backend, so
		// contains() can match only these two.
		final String first = "Gloves " + UUID.randomUUID();
		final String second = "Scarf " + UUID.randomUUID();
		for (String name : new String[] { first, second }) {
			ParseObject found = newTreasure(owner, name, Status.FOUND);
			// The card's tvReward_FT shows the reward, so the reward holds the name to compare
			// with.
			found.put("reward", name);
			found.save();
		}
		// A second user views the list, not the owner of the items.
		ParseUser.logOut();
		register("Finn");

		final MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.FOUND_TREASURES).performClick();
		// The list fills from the backend after the screen opens, so the test waits for both rows.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View list = main.findViewById(R.id.lvMissingTreasures_FMT);
				return list != null && texts(list).contains(first) && texts(list).contains(second);
			}
		});
		main.findViewById(R.id.ivTinderSwitch_ABL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		final TextView card = (TextView) main.findViewById(R.id.tvReward_FT);
		final String shown = card.getText().toString();
		// No dates are set, so either item may come first; only that the second card differs is
		// checked.
		assertTrue(shown.equals(first) || shown.equals(second));
		main.findViewById(R.id.ivCancel_FT).performClick();
		// Cancel changes the card through a view animation, which starts only on a drawn frame;
		// without this the text would not change.
		drawFrame(main);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !card.getText().toString().equals(shown);
			}
		});
		final String next = card.getText().toString();
		// With two cards, the card after Cancel is always the other one.
		assertEquals(shown.equals(first) ? second : first, next);

		// The reply must name the card shown after Cancel, not the first one.
		main.findViewById(R.id.ivOk_FT).performClick();
		final TextView subject = (TextView) open(MessageActivityV2.class, nextStarted(main)).get()
				.findViewById(R.id.tvSubjectName_ISM);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return subject.getText().toString().contains(next);
			}
		});

		// The scanner is reached through SetLocationActivity: its own action bar button opens the
		// scanner.
		main.findViewById(R.id.action_bar_action_textView).performClick();
		SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class, nextStarted(main))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		setLocation.findViewById(R.id.action_bar_action_textView).performClick();
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, nextStarted(setLocation))
				.setup().get();
		// The title view shows the string in upper case, so the expected value is upper-cased too.
		assertEquals(scanner.getString(R.string.scanner_title_found).toUpperCase(),
				((TextView) scanner.findViewById(R.id.action_bar_title_textView)).getText().toString());
	}

	/**
	 * Found items without an owner (rows entered on the server) among the cards, newest first: no owner, A,
	 * no owner, B. Cancel goes on to the next card that has an owner, and from B round to A.
	 */
	@Test
	public void cancelPassesCardsWithoutAnOwner() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAtAPlaceOfItsOwn();
		ParseUser owner = register("Olga");
		final String[] names = new String[4];
		for (int i = 0; i < names.length; i++) {
			// Even indexes are ownerless and odd ones owned: 0 and 2 ownerless, 1 and 3 owned.
			names[i] = (i % 2 == 0 ? "Ownerless " : "Owned ") + UUID.randomUUID();
			ParseObject found = newTreasure(owner, names[i], Status.FOUND);
			found.put("reward", names[i]);
			// Each index is one minute older (index 3 is 180000 ms back), so newest first gives
			// the order 0, 1, 2, 3.
			found.put("lostAt", new Date(System.currentTimeMillis() - i * 60000L));
			if (i % 2 == 0) {
				// newTreasure gave the row an owner; removing it makes the row look like one
				// entered on the server.
				found.remove("owner");
			}
			found.save();
		}
		ParseUser.logOut();
		register("Finn");

		final MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.FOUND_TREASURES).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.lvMissingTreasures_FMT);
				// Waits for all four rows, the ownerless ones too, before the cards open.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == names.length;
			}
		});
		main.findViewById(R.id.ivTinderSwitch_ABL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView card = (TextView) main.findViewById(R.id.tvReward_FT);
		// The first card is names[0], although it has no owner; only Cancel passes such cards.
		assertEquals(names[0], card.getText().toString());
		// From 0 to 1; then past 2 to 3; then round past 0 to 1.
		for (String next : new String[] { names[1], names[3], names[1] }) {
			main.findViewById(R.id.ivCancel_FT).performClick();
			drawFrame(main);
			// Runs what the frame queued, so the card's text has changed before it is compared.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(next, card.getText().toString());
		}
	}

	/** Draws the screen once, as the device does on its next frame; view animations start there. */
	private static void drawFrame(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// createBitmap refuses a width or height of 0, so the window must already be laid out.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
