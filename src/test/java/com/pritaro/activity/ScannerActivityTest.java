package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Status;
import com.pritaro.fragment.MissingTreasuresFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The scanner as a user reaches it from the cards of the missing list: the place is set on the map,
 * a category ticked and the radius widened, the scan counts, and Show lists the results in the
 * scanner.
 */
public class ScannerActivityTest extends BackendTest {

	@Test
	public void scanFromTheCardsAndShowTheResults() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front, so no permission request comes between the screens.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAtAPlaceOfItsOwn();
		// The sonar ping played on the scan's result needs a length under Robolectric.
		soundsHaveALength();
		ParseUser owner = signUpUser(uniqueEmail(), "secret-1");
		final String name = "Scanned " + UUID.randomUUID();
		newTreasure(owner, name, Status.LOST).save();

		Intent intent = new Intent(app, MainActivity.class);
		intent.putExtra("extra_fragment", MissingTreasuresFragment.class.getSimpleName());
		MainActivity main = open(MainActivity.class, intent).get();
		// The list fills from the backend asynchronously.
		awaitUntil(listed(main, name));
		main.findViewById(R.id.ivTinderSwitch_ABL).performClick();
		// Runs the switch's posted work before the action button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.action_bar_action_textView).performClick();

		SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class, nextStarted(main))
				.setup().get();
		// Runs the picker's posted start-up work before Save is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		setLocation.findViewById(R.id.action_bar_action_textView).performClick();

		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, nextStarted(setLocation))
				.setup().get();
		ListView categories = (ListView) scanner.findViewById(R.id.scannerListView);
		// Found by its shown text, so the row order may change.
		int littleThing = rowOf(categories, scanner.getString(R.string.little_thing));
		categories.performItemClick(categories.getChildAt(littleThing), littleThing, littleThing);
		((SeekBar) scanner.findViewById(R.id.scannerSeekBar)).setProgress(1);
		scanner.findViewById(R.id.action_bar_action_textView).performClick();
		// The scan's dialog must be up; its text is not compared.
		dialogMessage();

		// OK on that dialog is what shows the results in the scanner.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		awaitUntil(listed(scanner, name));
		// The results' add button starts a new treasure here too.
		scanner.findViewById(R.id.fabAddTreasure_FMT).performClick();
		assertEquals(CategoryActivity.class.getName(), nextStarted(scanner).getComponent().getClassName());
	}

	/** The position of the list's row that shows the text. */
	private static int rowOf(ListView list, String text) {
		// Only laid-out rows are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		// A missing text fails the test and names the text.
		throw new AssertionError(text + " is not in the list");
	}

	/** Whether the treasure list the activity shows has a row of that name. */
	private static Callable<Boolean> listed(final Activity activity, final String name) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.lvMissingTreasures_FMT);
				// The list is null until the results are shown.
				return list != null && texts(list).contains(name);
			}
		};
	}
}
