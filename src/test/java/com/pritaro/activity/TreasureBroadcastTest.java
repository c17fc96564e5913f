/*
 * Posts a lost or a found treasure as one user, then signs in as a second user and waits for it in
 * that user's list. post walks the whole chain of screens by hand. Each screen is opened from the
 * intent the previous one started, and its result is passed back with returnResult, since
 * Robolectric does not deliver results between separately built activities. For a reward, the
 * chain also passes through a purchase that the test records in a bound billing store. awaitRow
 * and start turn the list and the started intents into values the tests can check.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreBinding;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.PageHolder;
import com.pritaro.global.PurchaseID;
import com.pritaro.model.Treasure;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A lost or found treasure posted from its list's add button: the editor broadcasts it to all, and
 * another user finds it in that list.
 */
public class TreasureBroadcastTest extends BackendTest {

	/**
	 * Set only by the lost-treasure test; post uses it only when a reward is given, and only that
	 * test gives one.
	 */
	private StoreBillingService mStore;

	@Test
	public void lostTreasureWithRewardReachesOthersMissingList() throws Exception {
		// Bound before post runs, because the reward branch records the purchase on this store.
		mStore = StoreBinding.bind();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAtAPlaceOfItsOwn();
		register("Ann");
		String name = "Wallet " + UUID.randomUUID();
		// The "extra_fragment" extra opens the main screen on the missing list directly; the found
		// test instead reaches its list through the menu.
		MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", "MissingTreasuresFragment"));
		post(main, name, "Lost near the station", "50 EUR");

		// A second user has to see the treasure, which shows the broadcast reached someone other
		// than its poster.
		ParseUser.logOut();
		register("Bob");
		main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", "MissingTreasuresFragment"));
		assertTrue(awaitRow(main, name).contains("50 EUR"));
		// include() loads the pointed-to message in the same query, so getParseObject below
		// returns a message whose text has been fetched.
		ParseObject stored = ParseQuery.getQuery("FLTreasure").whereEqualTo("name", name)
				.include("broadcastMessage").getFirst();
		assertEquals("Lost near the station", stored.getParseObject("broadcastMessage").getString("text"));
	}

	@Test
	public void foundTreasureReachesOthersFoundList() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAtAPlaceOfItsOwn();
		register("Cy");
		String name = "Keys " + UUID.randomUUID();
		MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		menuItem(main, PageHolder.FOUND_TREASURES).performClick();
		// A null reward means a found treasure: no purchase step, and the subject ends in "found".
		post(main, name, "Found on a bench", null);

		ParseUser.logOut();
		register("Di");
		main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		menuItem(main, PageHolder.FOUND_TREASURES).performClick();
		awaitRow(main, name);
	}

	/**
	 * From the list on screen: its add button, the little-thing category, the name, Save; then the
	 * broadcast with its text, place, no photo and, for a reward, the paid weekly visibility.
	 */
	private void post(MainActivity main, String name, String text, String reward) throws Exception {
		soundsHaveALength();
		// Runs pending main-thread work so the list's add button is ready before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fabAddTreasure_FMT).performClick();
		CategoryActivity categories = start(nextStarted(main));
		GridView grid = (GridView) categories.findViewById(R.id.egvCategories_AC);
		// The position is the index of the little-thing category among the children of the top
		// category, so the click follows the grid's own order.
		grid.performItemClick(null, Category.getCategoryListByParent(Category.ALL_CATEGORY_ID).indexOf(Category.LITTLE_THING), 0);
		TreasureEditorActivity editor = start(nextStarted(categories));
		((EditText) editor.findViewById(R.id.name_edit_text)).setText(name);
		// The action bar's text view is the editor's Save.
		editor.findViewById(R.id.action_bar_action_textView).performClick();

		// Kept so the message screen's result can later be handed back to the editor as the answer
		// to this very intent.
		Intent toAll = nextStarted(editor);
		final MessageActivityV2 message = start(toAll);
		// The fields are read only after the download indicator has gone, so they hold what the
		// screen loaded.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return message.findViewById(R.id.pbDownloadIndicator_FReM).getVisibility() != View.VISIBLE;
			}
		});
		assertEquals("To all", ((TextView) message.findViewById(R.id.tvName_IHM)).getText().toString());
		// With reward null the subject is, for example, "Keys <uuid> found"; with "50 EUR" it is
		// "Wallet <uuid> lost".
		assertEquals(name + " " + (reward == null ? "found" : "lost"),
				((TextView) message.findViewById(R.id.tvSubjectName_ISM)).getText().toString());
		((EditText) message.findViewById(R.id.etMessage_IMCM)).setText(text);
		if (reward != null) {
			((EditText) message.findViewById(R.id.etReward_IRM)).setText(reward);
		}
		// The place comes from a separate screen; its action button finishes it, and returnResult
		// passes its result back.
		message.findViewById(R.id.tvSetLocation_IPeM).performClick();
		Intent where = nextStarted(message);
		SetLocationActivity location = start(where);
		location.findViewById(R.id.action_bar_action_textView).performClick();
		returnResult(message, where, location);
		message.findViewById(R.id.action_bar_action_textView).performClick();
		// The send is confirmed with the dialog's OK.
		dialogMessage();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();

		if (reward != null) {
			// With a reward, sending opens the purchase screen next.
			Intent buy = nextStarted(message);
			final PurchaseActivity purchase = start(buy);
			// The product list is clicked only once it is shown with an adapter.
			awaitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					ListView products = (ListView) purchase.findViewById(R.id.lvProducts_FS);
					return products != null && products.isShown() && products.getAdapter() != null;
				}
			});
			((ListView) purchase.findViewById(R.id.lvProducts_FS)).performItemClick(null, 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the test pays: the store then holds the weekly product as owned.
			mStore.recordPurchase(purchase.getPackageName(), PurchaseID.getTreasureProductIds().get(0));
			// The purchase button is pressed after the store holds the product, and its screen
			// finishing is awaited.
			purchase.findViewById(R.id.tvPurchase_FSD).performClick();
			awaitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return purchase.isFinishing();
				}
			});
			returnResult(message, buy, purchase);
		}
		// The sending video plays once the message is saved; its end closes the broadcast.
		shadowOf(message).receiveResult(nextStarted(message), Activity.RESULT_OK, null);
		// Returning the broadcast result lets the editor finish its save, which the wait below
		// detects.
		returnResult(editor, toAll, message);
		final TreasureEditorActivity saving = editor;
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return saving.isFinishing();
			}
		});
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult(Activity caller, Intent started, Activity finished) {
		// The result is read only from a finishing screen, so its code and intent are final.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Idles until the list on screen holds the treasure, and gives the texts of its row. */
	private static String awaitRow(final MainActivity main, final String name) throws Exception {
		// A one-element array, because the anonymous Callable can only capture final variables and
		// has to hand back the row text.
		final String[] row = new String[1];
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.lvMissingTreasures_FMT);
				// The list may not exist yet, so a null list simply answers false until the next
				// check.
				for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
					if (name.equals(((Treasure) list.getAdapter().getItem(i)).getName())) {
						// A fresh view is built for the row, because convertView is null, and its
						// texts are what the caller checks.
						row[0] = texts(list.getAdapter().getView(i, null, list));
						return true;
					}
				}
				return false;
			}
		});
		return row[0];
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent intent) throws Exception {
		// The activity class comes from the intent's component; if T does not match it, the
		// assignment at the caller throws ClassCastException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return open(type, intent).get();
	}
}
