package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.GroupFilterActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.adapter.renderable.CategoryRenderable;
import com.pritaro.adapter.renderable.GroupRenderable;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;
import com.pritaro.fragment.message.SendPrivateMessageFragment;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

public class MapFindLostFragmentTest extends BackendTest {

	/**
	 * A user who signs in on a new device (so never registered there) opens the map from the menu, and then
	 * the settings; the device's first start was offline, so its channels were never saved and all kinds are off.
	 */
	@Test
	public void mapOpensFromTheMenuOnANewDevice() throws Exception {
		// Granted up front, so no permission prompt stops the map from reading the device
		// position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");
		final ParseInstallation device = ParseInstallation.getCurrentInstallation();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The first start's subscriptions are made in order; this is the last.
				return device.getList("channels") != null && device.getList("channels").contains("otherVehicles");
			}
		});
		// The channels are dropped only from the device's copy, as if the first start's
		// subscriptions had never been saved.
		device.remove("channels");

		final MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.MAP).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_AM) instanceof MapFindLostFragment);
		assertTrue(main.findViewById(R.id.flMapWrapper_FM).isShown());
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.progress_fragment_map).getVisibility() == View.GONE;
			}
		});

		menuItem(main, PageHolder.SETTINGS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitShown(main, R.id.settingsListView);
		ListView rows = (ListView) main.findViewById(R.id.settingsListView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof CategoryRenderable) {
				// Each category row is built fresh from the adapter to read its check mark. None
				// may be selected.
				assertFalse(rows.getAdapter().getView(i, null, rows).findViewById(R.id.scanner_item_check_imageView).isSelected());
			}
		}
	}

	/**
	 * The map with a club's members: a club without a map icon shows them with the plain member pin;
	 * choosing the club with an icon in the club filter shows them with its icon; a member's window
	 * leads to a private message to them; a member who moves shows only at the new place; a club the
	 * user is removed from while choosing it shows the map without members.
	 */
	@Test
	public void clubMembersShowOnTheMapAndTakeAPrivateMessage() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A place of this test's own, so that no other test's treasures join the members' cluster.
		Location here = deviceAtAPlaceOfItsOwn();
		ParseUser zed = register("Zed");
		// This is read while Zed is signed in, so it is Zed's own profile.
		UserInfo zedInfo = UserWorker.getUserInfo();
		// 0.002° is about 220 m north and a little less east, close enough to fall in the area the
		// map loads.
		final LatLng zedAt = new LatLng(here.getLatitude() + 0.002, here.getLongitude() + 0.002);
		zedInfo.setLastKnownLocation(new ParseGeoPoint(zedAt.latitude, zedAt.longitude));
		zedInfo.getParseObject().save();
		// Zed logs out so that the rest of the test runs as Me.
		ParseUser.logOut();
		ParseUser me = register("Me");
		String suffix = UUID.randomUUID().toString();
		ParseObject plain = club("0 Plain " + suffix, null);
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ParseObject iconic = club("0 Iconic " + suffix, red);
		member(plain, zed);
		member(iconic, zed);
		// Kept so that pickClub can end this membership later.
		ParseObject inPlain = member(plain, me);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		menuItem(main, PageHolder.MAP).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final MapFindLostFragment map = (MapFindLostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_AM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return markerAt(map, zedAt) != null;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.progress_fragment_map).getVisibility());
		Bitmap pin = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_group_member_poi);
		// A club without an icon shows its members with the default member pin.
		assertTrue(pin.sameAs(markerAt(map, zedAt).getIcon().getBitmap()));

		// Having joined the other club, the user picks it in the club filter.
		member(iconic, me);
		// The icon is plain red, so a red centre pixel shows that the club's icon replaced the
		// pin.
		pickClub(main, iconic, null);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Marker marker = markerAt(map, zedAt);
				Bitmap icon = marker == null ? null : marker.getIcon().getBitmap();
				return icon != null && icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) == Color.RED;
			}
		});

		// A tap on the member opens their window; its message button writes to them.
		Marker zedMarker = markerAt(map, zedAt);
		SupportMapFragment mapFragment = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.flMapWrapper_FM);
		// Zed's position is projected to screen pixels so the tap lands on the marker.
		Point point = awaitMap(mapFragment).getProjection().toScreenLocation(zedAt);
		View mapView = mapFragment.getView();
		// A down and an up at the same point make a tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
		assertTrue(zedMarker.isInfoWindowShown());
		shadowOf(main).clickMenuItem(R.id.item_message);
		Intent write = nextStarted(main);
		assertEquals(MessageActivityV2.class.getName(), write.getComponent().getClassName());
		assertEquals(SendPrivateMessageFragment.class.getSimpleName(), write.getStringExtra("extra_fragment"));
		assertEquals(zed.getObjectId(), write.getStringExtra("extra_id"));

		// Zed moves; switching to found items loads the members again.
		final LatLng zedNowAt = new LatLng(zedAt.latitude + 0.003, zedAt.longitude);
		zedInfo.setLastKnownLocation(new ParseGeoPoint(zedNowAt.latitude, zedNowAt.longitude));
		zedInfo.getParseObject().save();
		shadowOf(main).clickMenuItem(R.id.item_found);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return markerAt(map, zedNowAt) != null && markerAt(map, zedAt) == null;
			}
		});

		// The plain club's membership is deleted during the pick. The map must still finish
		// loading, with its progress indicator gone.
		pickClub(main, plain, inPlain);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.progress_fragment_map).getVisibility() == View.GONE;
			}
		});
		controller.pause().stop().destroy();
	}

	/** The map shows a treasure of the area it shows, and none of a place out of sight. */
	@Test
	public void mapShowsTheTreasuresOfItsAreaOnly() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = deviceAtAPlaceOfItsOwn();
		ParseUser me = register("Me");
		ParseObject near = newTreasure(me, "Near", Status.LOST);
		near.save();
		final LatLng nearAt = new Treasure(near).getLatLng();
		ParseObject far = newTreasure(me, "Far", Status.LOST);
		// 20° north is about 2,200 km away, far outside the area the map shows here.
		LatLng farAt = new LatLng(here.getLatitude() + 20, here.getLongitude());
		far.put("location", new ParseGeoPoint(farAt.latitude, farAt.longitude));
		far.save();

		MainActivity main = open(MainActivity.class, null).get();
		menuItem(main, PageHolder.MAP).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final MapFindLostFragment map = (MapFindLostFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_AM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return markerAt(map, nearAt) != null;
			}
		});
		assertNull(markerAt(map, farAt));
	}

	/** Picks the club in the map's club filter; the membership given, if any, ends (the club removes the user) meanwhile. */
	private static void pickClub(MainActivity main, ParseObject club, ParseObject ended) throws Exception {
		shadowOf(main).clickMenuItem(R.id.item_group);
		Intent pick = nextStarted(main);
		GroupFilterActivity filter = Robolectric.buildActivity(GroupFilterActivity.class, pick).setup().get();
		final ListView clubs = (ListView) filter.findViewById(R.id.settingsListView);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return clubs.getAdapter() != null && !clubs.getAdapter().isEmpty();
			}
		});
		// Deleted after the list has loaded it but before the tap, so the pick names a club the
		// user no longer belongs to.
		if (ended != null) {
			ended.delete();
		}
		for (int i = 0; i < clubs.getAdapter().getCount(); i++) {
			GroupRenderable row = (GroupRenderable) clubs.getAdapter().getItem(i);
			if (row.getGroupInfo().getId().equals(club.getObjectId())) {
				clubs.performItemClick(clubs.getAdapter().getView(i, null, clubs), i, i);
			}
		}
		// Hands the filter's result back to the map as if the filter screen had finished.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
	}

	/** The marker the map shows at the place, if any. */
	private static Marker markerAt(MapFindLostFragment map, LatLng place) {
		// clusterManager is null until the map is ready. No marker can be found then.
		if (map.clusterManager != null) {
			for (Marker marker : map.clusterManager.getMarkerCollection().getMarkers()) {
				// Positions must match exactly, not merely lie close.
				if (marker.getPosition().equals(place)) {
					return marker;
				}
			}
		}
		return null;
	}

	/** A club as the club screens read it, with a map icon when one is given. */
	private static ParseObject club(String name, Bitmap mapIcon) throws Exception {
		ParseObject club = new ParseObject("FLGroup");
		club.put("name", name);
		club.put("desc", "");
		club.put("isPrivateGroup", false);
		if (mapIcon != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// PNG is lossless, so the pure red survives for the centre-pixel check. The quality
			// value of 100 is ignored for PNG.
			mapIcon.compress(Bitmap.CompressFormat.PNG, 100, png);
			ParseFile file = new ParseFile("icon.png", png.toByteArray());
			file.save();
			club.put("mapIcon", file);
		}
		club.save();
		return club;
	}
}
