/*
 * Drives the trouble flow from the main menu to the purchase screen, picks the last list entry,
 * and works the message dialog it opens. The device is given a granted fine-location permission
 * and a fixed position before anything opens. An empty message is refused first. A unique message
 * is then sent, and the stored row is found on the backend and checked for that position.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.StoreBinding;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.PurchaseActivity;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

public class TroubleMessageTest extends BackendTest {

	/** "I am in trouble" from the menu, own message: refused empty, then sent with the device's location. */
	@Test
	public void ownTroubleMessageIsSentWithTheLocation() throws Exception {
		soundsHaveALength();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceAt(46.25, 20.15);
		StoreBinding.bind();
		ParseUser me = register("Dora");

		MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.TROUBLE).performClick();
		final PurchaseActivity trouble = open(PurchaseActivity.class, nextStarted(main)).get();
		// The product list is filled asynchronously, so the test waits until it exists, is shown
		// and has an adapter before reading its count.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView choices = (ListView) trouble.findViewById(R.id.lvProducts_FS);
				return choices != null && choices.isShown() && choices.getAdapter() != null;
			}
		});
		// The last choice is the user's own message.
		ListView choices = (ListView) trouble.findViewById(R.id.lvProducts_FS);
		// With four entries the count is 4, so the own-message position is 3.
		int own = choices.getAdapter().getCount() - 1;
		// No row view is passed; the position is also given as the item id.
		choices.performItemClick(null, own, own);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.etMessage_DCYM);
		View done = dialog.findViewById(R.id.btn_ok_dialog);

		// With the text still empty, the click must set the error on the field and leave the
		// dialog open, as the two asserts check.
		done.performClick();
		assertEquals(trouble.getString(R.string.error_message_purchase), text.getError().toString());
		assertTrue(dialog.isShowing());

		// The random suffix makes the text unique, so the query below can only match the row this
		// run sends.
		final String mine = "Stuck in the lift " + UUID.randomUUID();
		text.setText(mine);
		done.performClick();
		final ParseQuery<ParseObject> sent = ParseQuery.getQuery("FLMessage").whereEqualTo("fromUser", me)
				.whereEqualTo("text", mine);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// count() asks the backend directly and blocks, so it is polled until exactly one
				// matching row is stored.
				return sent.count() == 1;
			}
		});
		ParseGeoPoint where = sent.getFirst().getParseGeoPoint("location");
		assertNotNull(where);
		// The coordinates are compared with a small tolerance because they pass through a geo
		// point stored on the backend.
		assertEquals(46.25, where.getLatitude(), 1e-6);
		assertEquals(20.15, where.getLongitude(), 1e-6);
	}
}
