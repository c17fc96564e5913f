/*
 * Tests the place picker both as reached from a private message and on its own. In the first test
 * Ann and Bob register and Bob writes to Ann; he opens the picker, drags its map and saves. The
 * picker's result goes back to the message screen, and the sent message, read back from the
 * backend, must carry the map's final centre. In the second test the picker is only created, so
 * Save is tried once before its map is ready and once after.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.fragment.message.SendPrivateMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

public class SetLocationActivityTest extends BackendTest {

	/** Bob sets a place on his message to Ann by moving the map; the sent message carries that point. */
	@Test
	public void pointChosenOnTheMapIsOnTheSentMessage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		soundsHaveALength();
		// Ann is signed out after registering so that Bob, registered next, is the signed-in
		// sender.
		ParseUser ann = register("Ann");
		ParseUser.logOut();
		ParseUser bob = register("Bob");

		Intent compose = new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
				.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName())
				.putExtra("extra_id", ann.getObjectId());
		final MessageActivityV2 screen = Robolectric.buildActivity(MessageActivityV2.class, compose).setup().get();
		// Set location is tapped only after the download indicator has gone, once the message
		// screen has finished loading.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.pbDownloadIndicator_FReM).getVisibility() != View.VISIBLE;
			}
		});
		screen.findViewById(R.id.tvSetLocation_IPeM).performClick();
		Intent pick = nextStarted(screen);
		SetLocationActivity picker = Robolectric.buildActivity(SetLocationActivity.class, pick).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
		final GoogleMap map = awaitMap(fragment);
		// Waiting for zoom 14 lets the camera reach its starting view, so before holds the settled
		// centre and not one still moving.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map.getCameraPosition().zoom == 14;
			}
		});
		// A drag moves the map under the centre, where the point is taken.
		final LatLng before = map.getCameraPosition().target;
		View mapView = fragment.getView();
		// Down at (300,300), move to (200,250) and up at (100,200), at 0, 10 and 20 ms: in all the
		// finger moves 200 px left and 100 px up, which pans the camera.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 250, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 200, 0));
		// The camera moves asynchronously, so the test polls until its target differs from the one
		// before the drag.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !map.getCameraPosition().target.equals(before);
			}
		});
		LatLng chosen = map.getCameraPosition().target;
		picker.findViewById(R.id.action_bar_action_textView).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result goes back under the intent that started it, and the message screen
		// then shows its map container.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rlMapContainer_IPeM).getVisibility());

		// A random subject lets the later query find only this message.
		String subject = "Found your cat " + UUID.randomUUID();
		((EditText) screen.findViewById(R.id.edit_message_subject)).setText(subject);
		((EditText) screen.findViewById(R.id.etMessage_IMCM)).setText("She sits here");
		screen.findViewById(R.id.action_bar_action_textView).performClick();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});

		// getFirst throws a ParseException when no message has this subject.
		ParseObject sent = ParseQuery.getQuery("FLMessage").whereEqualTo("subject", subject).getFirst();
		assertEquals(bob.getObjectId(), sent.getParseUser("fromUser").getObjectId());
		ParseGeoPoint point = sent.getParseGeoPoint("location");
		// The 1e-6 degree tolerance allows for rounding of the stored point.
		assertEquals(chosen.latitude, point.getLatitude(), 1e-6);
		assertEquals(chosen.longitude, point.getLongitude(), 1e-6);
	}

	/** Save tapped before the map has loaded does nothing; once it has, Save returns the point. */
	@Test
	public void saveBeforeTheMapLoadsWaitsForIt() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Only create() is run, so the map has not loaded when Save is first clicked.
		SetLocationActivity picker = Robolectric.buildActivity(SetLocationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetLocationActivity.class)).create().get();
		View save = picker.findViewById(R.id.action_bar_action_textView);
		save.performClick();
		// Still not finishing shows that the early Save was ignored.
		assertFalse(picker.isFinishing());
		awaitMap((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map));
		// Once awaitMap returns, the same Save view sets RESULT_OK.
		save.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}
}
