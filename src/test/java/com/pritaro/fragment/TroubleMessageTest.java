package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.pritaro.database.parse.UserWorker;
import com.pritaro.enums.PageHolder;
import com.pritaro.model.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.UUID;
import java.util.concurrent.Callable;

public class TroubleMessageTest extends BackendTest {

	private ActivityController<MainActivity> mMain;
	private ActivityController<PurchaseActivity> mTrouble;

	@After
	public void tearDown() {
		// The screens' fragments stay on the process-wide EventBus until they stop.
		if (mTrouble != null) {
			mTrouble.pause().stop().destroy();
		}
		if (mMain != null) {
			mMain.pause().stop().destroy();
		}
	}

	/** "I am in trouble" from the menu, own message: refused empty, then sent with the device's location. */
	@Test
	public void ownTroubleMessageIsSentWithTheLocation() throws Exception {
		// The swoosh played after sending needs a length under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(46.25);
		here.setLongitude(20.15);
		here.setAccuracy(5);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		StoreBinding.bind();
		UserInfo info = new UserInfo();
		info.setEmail(uniqueEmail());
		info.setPassword("secret-1");
		info.setFirstName("Dora");
		ParseUser me = UserWorker.register(info, null);

		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mMain.get();
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.layout_left_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getTag() == PageHolder.TROUBLE) {
				menu.getChildAt(i).performClick();
			}
		}
		mTrouble = Robolectric.buildActivity(PurchaseActivity.class, nextStarted(main)).setup();
		final PurchaseActivity trouble = mTrouble.get();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView choices = (ListView) trouble.findViewById(R.id.lvProducts_FS);
				return choices != null && choices.isShown() && choices.getAdapter() != null;
			}
		});
		// The last choice is the user's own message.
		ListView choices = (ListView) trouble.findViewById(R.id.lvProducts_FS);
		int own = choices.getAdapter().getCount() - 1;
		choices.performItemClick(null, own, own);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.etMessage_DCYM);
		View done = dialog.findViewById(R.id.btn_ok_dialog);

		done.performClick();
		assertEquals(trouble.getString(R.string.error_message_purchase), text.getError().toString());
		assertTrue(dialog.isShowing());

		final String mine = "Stuck in the lift " + UUID.randomUUID();
		text.setText(mine);
		done.performClick();
		final ParseQuery<ParseObject> sent = ParseQuery.getQuery("FLMessage").whereEqualTo("fromUser", me)
				.whereEqualTo("text", mine);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return sent.count() == 1;
			}
		});
		ParseGeoPoint where = sent.getFirst().getParseGeoPoint("location");
		assertNotNull(where);
		assertEquals(46.25, where.getLatitude(), 1e-6);
		assertEquals(20.15, where.getLongitude(), 1e-6);
	}
}
