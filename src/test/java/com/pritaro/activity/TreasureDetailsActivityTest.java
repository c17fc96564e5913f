/*
 * Opens TreasureDetailsActivity for a treasure stored on the backend and checks what shows and
 * where its buttons lead. A test builds the treasure with one user and, where it matters, signs up
 * a second user as the viewer. It then waits for the details to appear and reads their rows, or
 * clicks a button and inspects the next started intent. The map test goes one step further: it
 * taps the marker on the full map and catches the tap in a listener. The last test checks that a
 * treasure which fails to load still shows a container whose clicks start nothing.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Another user's lost treasure opened from a list: its rows and reward show, and "found it" opens
 * a reply about it; a vehicle's details open its place on the full map.
 */
public class TreasureDetailsActivityTest extends BackendTest {

	@Test
	public void showsOthersLostTreasureAndRepliesThatItIsFound() throws Exception {
		// The owner builds the treasure, then logs out so that another user views it.
		ParseUser owner = signUpUser(uniqueEmail(), "secret1");
		ParseObject lost = new ParseObject("FLTreasure");
		lost.put("name", "Grey scarf");
		lost.put("desc", "Left on the tram");
		lost.put("reward", "20 EUR");
		// A colour chosen on the little-thing form.
		lost.put("color", "Black,");
		lost.put("owner", owner);
		// Status and category are stored as their numeric ids.
		lost.put("status", Status.LOST.getStatusId());
		lost.put("category", Category.LITTLE_THING.getCategoryId());
		lost.put("subCategory", Category.LITTLE_THING.getCategoryId());
		lost.put("isRemoved", false);
		lost.put("lostAt", new Date());
		lost.put("location", new ParseGeoPoint(47.5, 19.04));
		lost.save();
		ParseUser.logOut();
		signUpUser(uniqueEmail(), "secret1");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailsActivity.class);
		intent.putExtra("treasureId", lost.getObjectId());
		TreasureDetailsActivity details = Robolectric.buildActivity(TreasureDetailsActivity.class, intent).setup().get();
		// The container becoming visible marks the end of the load, so no row is read before it.
		final View content = details.findViewById(R.id.svContainer_ATD);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return content.getVisibility() == View.VISIBLE;
			}
		});

		assertEquals("20 EUR", ((TextView) details.findViewById(R.id.tvReward_ATD)).getText().toString());
		assertTrue(texts(details.findViewById(R.id.llTreasureDetailsTitlesContainer_ATD)).contains("Grey scarf"));
		assertTrue(texts(details.findViewById(R.id.llTreasureDetailsListContainer_ATD)).contains("Left on the tram"));
		// rowLabelled finds the row in that container whose label is the colours string.
		View colors = rowLabelled(details, R.id.llTreasureDetailsListContainer_ATD, R.string.colors);
		// The stored "Black," gives a single entry in the colour grid, so the trailing comma adds
		// no empty colour.
		assertEquals(1, ((GridView) colors.findViewById(R.id.valueGridView)).getAdapter().getCount());
		View foundIt = details.findViewById(R.id.textview_greenButton);
		assertEquals(View.VISIBLE, foundIt.getVisibility());
		// The messages part stays hidden for a viewer who is not the owner.
		assertEquals(View.GONE, details.findViewById(R.id.llMessagesContainer_ATD).getVisibility());

		foundIt.performClick();
		// The intent is read directly rather than through nextStarted.
		Intent reply = shadowOf(details).getNextStartedActivity();
		assertEquals(MessageActivityV2.class.getName(), reply.getComponent().getClassName());
		assertEquals(lost.getObjectId(), reply.getStringExtra("treasureId"));
		// The extra defaults to false, so only a reply started by "found it" passes.
		assertTrue(reply.getBooleanExtra("extra_found_it", false));
	}

	/**
	 * The reply to another user's found treasure, from the details' action button, is about "<name> found"; it is
	 * not sent without a text, nor without a location.
	 */
	@Test
	public void replyAboutOthersFoundTreasureNeedsTextAndLocation() throws Exception {
		// The finder owns a found treasure; a second user opens it after logout.
		ParseUser owner = register("Finder");
		String name = "Blue glove " + UUID.randomUUID();
		ParseObject found = newTreasure(owner, name, Status.FOUND);
		found.save();
		ParseUser.logOut();
		register("Loser");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailsActivity.class);
		intent.putExtra("treasureId", found.getObjectId());
		final TreasureDetailsActivity details = Robolectric.buildActivity(TreasureDetailsActivity.class, intent).setup().get();
		awaitShown(details, R.id.action_bar_action_textView);
		details.findViewById(R.id.action_bar_action_textView).performClick();
		final MessageActivityV2 reply = open(MessageActivityV2.class, nextStarted(details)).get();
		awaitShown(reply, R.id.svScrollView_FReM);
		// For a found treasure the reply's subject is its name followed by "found".
		assertEquals(name + " found", ((TextView) reply.findViewById(R.id.tvSubjectName_ISM)).getText().toString());

		View send = reply.findViewById(R.id.action_bar_action_textView);
		// The first send has no text and only warns.
		send.performClick();
		assertEquals(reply.getString(R.string.empty_text_warning), ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.etMessage_IMCM)).setText("It is mine, I lost it yesterday");
		// With text but no location the second warning shows, and the screen staying open means
		// nothing was sent.
		send.performClick();
		assertEquals(reply.getString(R.string.empty_location_warning), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
	}

	/** A car shows the colours typed for it, and a tap on the small map opens its place on the full map. */
	@Test
	public void vehicleShowsItsColoursAndOpensOnTheFullMap() throws Exception {
		ParseUser owner = signUpUser(uniqueEmail(), "secret1");
		// newTreasure gives the car a location, which is read back below as the place the map
		// should show.
		ParseObject car = newTreasure(owner, "Ford Focus", Status.LOST);
		car.put("category", Category.VEHICLE.getCategoryId());
		car.put("subCategory", Category.CAR.getCategoryId());
		// A vehicle's colour is free text, shown in a single text view rather than the
		// little-thing grid.
		car.put("color", "dark blue");
		car.save();
		final LatLng place = new LatLng(car.getParseGeoPoint("location").getLatitude(),
				car.getParseGeoPoint("location").getLongitude());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailsActivity.class);
		intent.putExtra("treasureId", car.getObjectId());
		final TreasureDetailsActivity details = Robolectric.buildActivity(TreasureDetailsActivity.class, intent).setup().get();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return details.findViewById(R.id.svContainer_ATD).getVisibility() == View.VISIBLE;
			}
		});
		View colors = rowLabelled(details, R.id.llTreasureDetailsListContainer_ATD, R.string.colors);
		assertEquals("dark blue", ((TextView) colors.findViewById(R.id.valueTextView)).getText().toString());

		// The click goes to the wrapper view over the small map.
		details.findViewById(R.id.vFragmentClickWapper_ATD).performClick();
		MapFullViewActivity full = Robolectric.buildActivity(MapFullViewActivity.class, nextStarted(details)).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) full.getSupportFragmentManager().findFragmentById(R.id.map);
		final GoogleMap map = awaitMap(fragment);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only longitude is compared, within 1e-6 degrees, to tell when the camera has
				// reached the car.
				return Math.abs(map.getCameraPosition().target.longitude - place.longitude) < 1e-6;
			}
		});
		// The listener writes the tapped marker here; if no marker is hit it stays null and the
		// last assertion fails.
		final Marker[] tapped = new Marker[1];
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				tapped[0] = marker;
				// Returning true consumes the click, so the map does not run its default marker
				// behaviour.
				return true;
			}
		});
		// The projection turns the place into a screen pixel on the current camera.
		Point point = map.getProjection().toScreenLocation(place);
		View mapView = fragment.getView();
		// The default marker image sits above its anchor point, so the down and up touches land 5
		// pixels above it.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
		assertEquals(place, tapped[0].getPosition());
	}

	/**
	 * A treasure that fails to load shows the details empty, where the small map and the report do nothing; one
	 * without an owner shows its details.
	 */
	@Test
	public void treasureThatFailsToLoadOrHasNoOwnerStillShows() throws Exception {
		ParseObject scarf = newTreasure(register("Ann"), "Grey scarf", Status.LOST);
		// The treasure is saved without an owner, for the second half of the test.
		scarf.remove("owner");
		scarf.save();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureDetailsActivity.class);
		// An id with no treasure makes the load fail.
		TreasureDetailsActivity failed = open(TreasureDetailsActivity.class, intent.putExtra("treasureId", "noSuchId")).get();
		awaitShown(failed, R.id.svContainer_ATD);
		failed.findViewById(R.id.vFragmentClickWapper_ATD).performClick();
		failed.findViewById(R.id.llReportAbuse_ATD).performClick();
		// Neither the small map nor the report started a screen, and no dialog opened.
		assertNull(shadowOf(failed).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		// Reusing the intent works because putExtra replaces the earlier "treasureId".
		TreasureDetailsActivity details = open(TreasureDetailsActivity.class, intent.putExtra("treasureId", scarf.getObjectId())).get();
		awaitShown(details, R.id.svContainer_ATD);
		assertTrue(texts(details.findViewById(R.id.llTreasureDetailsTitlesContainer_ATD)).contains("Grey scarf"));
	}
}
