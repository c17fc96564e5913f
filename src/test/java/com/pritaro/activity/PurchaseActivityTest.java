package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.android.vending.billing.StoreBinding;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.global.PurchaseID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Buying a visibility period for a treasure, as the repeat-alert reminder opens the purchase screen:
 * the product list from the store, then the weekly product bought from its details.
 */
public class PurchaseActivityTest extends BackendTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private StoreBillingService mStore;
	private ParseObject mTreasure;
	private ActivityController<PurchaseActivity> mController;

	private ParseObject mUserInfo;

	@Before
	public void setUp() throws Exception {
		// A fresh binding before each test; the test records and checks purchases on it.
		mStore = StoreBinding.bind();
		signUpOwnerOfTreasure();
	}

	/** A new user, signed in, with user info and a treasure of theirs. */
	private void signUpOwnerOfTreasure() throws Exception {
		ParseUser user = signUpUser(uniqueEmail(), "secret1");
		// This row later carries the isVIPuser flag the VIP test sets.
		mUserInfo = new ParseObject("FLUserInfo");
		mUserInfo.put("user", user);
		mUserInfo.put("firstName", "Ann");
		mUserInfo.save();
		mTreasure = new ParseObject("FLTreasure");
		mTreasure.put("owner", user);
		mTreasure.put("name", "Umbrella " + UUID.randomUUID());
		// Saved so the treasure has the objectId the purchase intent needs.
		mTreasure.save();
	}

	/** Opens the purchase screen for the treasure and then the details of the first (weekly) product. */
	private PurchaseActivity openWeeklyProduct() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
		intent.putExtra("extra_treasure_id", mTreasure.getObjectId());
		intent.putExtra("extra_name_treasure", mTreasure.getString("name"));
		mController = open(PurchaseActivity.class, intent);
		final PurchaseActivity activity = mController.get();
		// Products come from the store asynchronously. The list counts as loaded once it is
		// visible with an adapter.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView products = (ListView) activity.findViewById(R.id.lvProducts_FS);
				return products != null && products.getVisibility() == View.VISIBLE && products.getAdapter() != null;
			}
		});
		ListView products = (ListView) activity.findViewById(R.id.lvProducts_FS);
		// Row 0 is the header; the rows follow PurchaseID's order.
		assertEquals(PurchaseID.getTreasureProductIds().size() + 1, products.getAdapter().getCount());
		// Position 1 is the first product, index 0 in PurchaseID's list. No row view is passed.
		products.performItemClick(null, 1, 1);
		// Runs the posted work so the details are shown before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void purchaseAnswersUnpaidAndExtendsNothing() throws Exception {
		final PurchaseActivity activity = openWeeklyProduct();
		activity.findViewById(R.id.tvPurchase_FSD).performClick();
		// The purchase button leaving the view tree marks that the details have closed.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.tvPurchase_FSD) == null;
			}
		});

		// The error takes the user back to the product list; the screen stays and grants nothing.
		assertTrue(activity.findViewById(R.id.lvProducts_FS).isShown());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// Reloaded from the backend, so the check sees the server's value, not the local copy.
		mTreasure.fetch();
		assertNull(mTreasure.getDate("expirationDate"));
	}

	@Test
	public void vipUserGetsThePeriodFreeAndTheNextUserOfTheProcessPays() throws Exception {
		// The flag is saved before the screen opens, so the screen sees it when it loads.
		mUserInfo.put("isVIPuser", true);
		mUserInfo.save();
		final PurchaseActivity vipActivity = openWeeklyProduct();
		assertEquals("Free", ((TextView) vipActivity.findViewById(R.id.tvPriceProduct_FSD)).getText().toString());
		vipActivity.findViewById(R.id.tvPurchase_FSD).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Fetches on each poll, since the expiry is written on the backend while the
				// screen finishes.
				return vipActivity.isFinishing() && mTreasure.fetch().getDate("expirationDate") != null;
			}
		});
		// openWeeklyProduct reassigns mController, so this screen is torn down before the next one
		// is opened.
		mController.pause().stop().destroy();

		// The VIP user signs out through the app's confirmation; the process lives on.
		ActivityController<MainActivity> main = open(MainActivity.class, null);
		// Signs out through the app rather than ParseUser.logOut. Whatever the app clears on
		// sign-out is then cleared before the next user.
		main.get().clickLogOutBtn();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		assertEquals(LaunchActivity.class.getName(), nextStarted(main.get()).getComponent().getClassName());
		main.pause().stop().destroy();
		assertNull(ParseUser.getCurrentUser());

		// Replaces mUserInfo and mTreasure with a new user who is not a VIP.
		signUpOwnerOfTreasure();
		final PurchaseActivity activity = openWeeklyProduct();
		assertEquals("1 USD", ((TextView) activity.findViewById(R.id.tvPriceProduct_FSD)).getText().toString());
		activity.findViewById(R.id.tvPurchase_FSD).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.tvPurchase_FSD) == null;
			}
		});
		// Nothing is recorded in the store, so this purchase stays unpaid, as in the first test.
		assertFalse(activity.isFinishing());
		mTreasure.fetch();
		assertNull(mTreasure.getDate("expirationDate"));
	}

	@Test
	public void paidWeeklyProductExtendsTheTreasureBySevenDays() throws Exception {
		final PurchaseActivity activity = openWeeklyProduct();
		String weekly = PurchaseID.getTreasureProductIds().get(0);
		// Only the test pays: the store then holds the product as owned.
		mStore.recordPurchase(activity.getPackageName(), weekly);
		activity.findViewById(R.id.tvPurchase_FSD).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return activity.isFinishing() && mTreasure.fetch().getDate("expirationDate") != null;
			}
		});

		// Milliseconds left. Exactly seven days is 604,800,000.
		long days = mTreasure.getDate("expirationDate").getTime() - System.currentTimeMillis();
		// The expiry was set before this clock reading, so at most seven days are left. The lower
		// bound, 604,740,000, allows one minute.
		assertTrue("about 7 days, was " + days / (double) DAY, days > 7 * DAY - 60000 && days <= 7 * DAY);
		// Consumed right away, so it can be bought again.
		assertFalse(mStore.isOwned(weekly));
	}
}
