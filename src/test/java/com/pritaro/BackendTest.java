package com.pritaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.pritaro.activity.MainActivity;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.enums.Category;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.LocationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Base of the tests that run the app against the local Parse Server: the Application starts it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

	/** The password of the users that register() signs up. */
	protected static final String PASSWORD = "secret-1";

	/** A device grants the manifest's install-time permissions; Robolectric grants none by itself. */
	@Before
	public void grantInstallPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/**
	 * Newest first, so the screens close in reverse order of opening.
	 */
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

	/**
	 * Each test is a new process: its open screens close, and Parse, the app's preferences and the cached last
	 * location keep their state in statics.
	 */
	@After
	public void resetProcessState() throws Exception {
		try {
			for (ActivityController<?> screen : mScreens) {
				// A screen the test has already destroyed is skipped.
				if (!screen.get().isDestroyed()) {
					screen.pause().stop().destroy();
				}
			}
		} finally {
			// In finally, so the statics are cleared even when closing a screen fails; otherwise
			// the next test would inherit them.
			ParseTestReset.reset();
			// Nulling the cached instances makes the next test build them afresh.
			for (Field cached : new Field[] { com.pritaro.global.SharedPreferences.class.getDeclaredField("INSTANCE"),
					LocationUtil.class.getDeclaredField("mLastKnownLocation") }) {
				cached.setAccessible(true);
				cached.set(null, null);
			}
		}
	}

	/** Builds and sets up the screen as the device starts it; it is closed after the test, as its parts stay on the EventBus. */
	protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// Added at the front so resetProcessState closes the newest screen first.
		mScreens.add(0, controller);
		return controller;
	}

	/** Idles the main looper, where the app's callbacks arrive, until the latch is down. */
	protected static void await(CountDownLatch latch) throws Exception {
		// The 30 s limit makes a callback that never comes fail the test rather than hang it.
		long end = System.currentTimeMillis() + 30000;
		while (latch.getCount() > 0) {
			// Idles before each wait, so callbacks already posted run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("no callback in 30 s");
			}
			// The short wait gives callbacks from other threads time to post to the looper.
			latch.await(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Idles the main looper, where the app's callbacks arrive, until the condition holds. */
	protected static void awaitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before idling, so one that already holds returns without
		// running the looper.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("condition not met in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Idles the main looper until the screen shows the view. */
	protected static void awaitShown(final Activity screen, final int viewId) throws Exception {
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view id must exist on the screen, or findViewById returns null and the check
				// throws.
				return screen.findViewById(viewId).isShown();
			}
		});
	}

	/** Idles the main looper until the activity starts another one. */
	protected static Intent nextStarted(Activity activity) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		Intent intent;
		// Each call takes the intent off the queue, so a later call does not see the same start.
		while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("no activity started in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return intent;
	}

	/** Idles the main looper until the screen shows its error dialog, and returns its message. */
	protected static String dialogMessage() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Waits for the app's own dialog type, so other dialogs shown meanwhile do not end the
		// wait.
		while (!(ShadowDialog.getLatestDialog() instanceof DialogFactory.CustomDialog)) {
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("no dialog in 30 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.txt_message_dialog)).getText().toString();
	}

	/** Signs a new user up on the local server, with the e-mail as its username, and leaves it signed in. */
	protected static ParseUser signUpUser(String email, String password) throws Exception {
		ParseUser user = new ParseUser();
		user.setUsername(email);
		user.setEmail(email);
		user.setPassword(password);
		// Blocks until the server answers and throws when the e-mail is already taken.
		user.signUp();
		return user;
	}

	/**
	 * A treasure of the owner as the editor saves one (little thing, not removed, visible for a day), near the
	 * device's last known location; the test sets what else it needs and saves it.
	 */
	protected static ParseObject newTreasure(ParseUser owner, String name, Status status) {
		// Used without a null check, so a last known location must be set first, e.g. with
		// deviceAt.
		Location here = LocationUtil.getLastKnownLocation(RuntimeEnvironment.getApplication());
		ParseObject treasure = new ParseObject("FLTreasure");
		treasure.put("name", name);
		treasure.put("owner", owner);
		treasure.put("status", status.getStatusId());
		treasure.put("category", Category.LITTLE_THING.getCategoryId());
		treasure.put("subCategory", Category.LITTLE_THING.getCategoryId());
		treasure.put("isRemoved", false);
		treasure.put("lostAt", new Date());
		// 86400000 ms is 24 hours.
		treasure.put("expirationDate", new Date(System.currentTimeMillis() + 86400000L));
		// 0.01 degrees east is about 1.1 km at the equator and less further from it.
		treasure.put("location", new ParseGeoPoint(here.getLatitude(), here.getLongitude() + 0.01));
		return treasure;
	}

	/** The texts of all TextViews under the view, each on a line of its own. */
	protected static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		// Views that are neither TextViews nor groups add nothing.
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Signs a new user up through the app's registration, which saves its FLUserInfo, and leaves it signed in. */
	protected static ParseUser register(String firstName) throws Exception {
		UserInfo info = new UserInfo();
		info.setEmail(uniqueEmail());
		info.setPassword(PASSWORD);
		info.setFirstName(firstName);
		return UserWorker.register(info, null);
	}

	/** Makes the device report this position as its last known location, and returns it. */
	protected static Location deviceAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		return location;
	}

	/** Puts the device at a random place where no other test puts rows, so nearest-first lists reach this test's. */
	protected static Location deviceAtAPlaceOfItsOwn() {
		// Latitude within -50..50 and longitude within -170..170, clear of the poles and the date
		// line.
		return deviceAt(Math.random() * 100 - 50, Math.random() * 340 - 170);
	}

	/** The side menu's item for the page. */
	protected static View menuItem(MainActivity main, PageHolder page) {
		ViewGroup items = (ViewGroup) main.findViewById(R.id.layout_left_menu);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Compared with ==, so the tag must be the very object passed as page.
			if (items.getChildAt(i).getTag() == page) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError("no menu item " + page);
	}

	/** The ids of the treasures the list shows, in its order. */
	protected static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item must be a Treasure, or the cast throws.
			ids.add(((Treasure) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** Gives the sounds the app plays (the swoosh after sending, the sonar ping) a length, which Robolectric's MediaPlayer needs. */
	protected static void soundsHaveALength() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				// Each sound lasts 500 ms and needs no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
	}

	/** This device's installation row as the server holds it (empty before it is saved), read with the master key. */
	protected static JSONObject installationRow() throws Exception {
		String id = ParseInstallation.getCurrentInstallation().getObjectId();
		// An installation not yet saved has no row on the server.
		if (id == null) {
			return new JSONObject();
		}
		HttpURLConnection http = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(
				R.string.parse_server_url) + "classes/_Installation/" + id).openConnection();
		http.setRequestProperty("X-Parse-Application-Id", BuildConfig.PARSE_APPLICATION_ID);
		// The master key lets the read pass the row's access rules.
		http.setRequestProperty("X-Parse-Master-Key", "local-master-key");
		InputStream in = http.getInputStream();
		try {
			// The \A delimiter makes next() return the whole response as one token; an empty body
			// would throw.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/** Idles the main looper until the map fragment hands over its GoogleMap. */
	protected static GoogleMap awaitMap(SupportMapFragment fragment) throws Exception {
		// A one-element array, since the anonymous callback can only write through a final
		// reference.
		final GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return map[0] != null;
			}
		});
		return map[0];
	}

	/** The row of the screen's container whose labelTextView reads the string. */
	protected static View rowLabelled(Activity screen, int containerId, int labelId) {
		ViewGroup rows = (ViewGroup) screen.findViewById(containerId);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.labelTextView);
			// Rows without a labelTextView are skipped.
			if (label != null && label.getText().toString().equals(screen.getString(labelId))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + screen.getString(labelId));
	}

	/** A public or (with its code) private club as the club screens read it. */
	protected static ParseObject club(String name, boolean isPrivate, String code) throws Exception {
		ParseObject club = new ParseObject("FLGroup");
		club.put("name", name);
		club.put("desc", "");
		club.put("isPrivateGroup", isPrivate);
		// A null code leaves the field unset.
		if (code != null) {
			club.put("code", code);
		}
		club.save();
		return club;
	}

	/** Makes the user a member of the club, and returns the member row. */
	protected static ParseObject member(ParseObject club, ParseUser user) throws Exception {
		ParseObject member = new ParseObject("FLGroupMember");
		member.put("groupID", club);
		member.put("userID", user);
		member.save();
		return member;
	}

	/** A hand-over row of the treasure as the transfer makes it; a null date is one not yet taken. */
	protected static void sale(ParseObject treasure, ParseUser seller, ParseUser buyer, Date accepted) throws Exception {
		ParseObject sale = new ParseObject("FLTreasureSale");
		sale.put("treasure", treasure);
		sale.put("seller", seller);
		sale.put("buyer", buyer);
		sale.put("accepted", accepted != null);
		// JSONObject.NULL stores an explicit null rather than leaving the field out.
		sale.put("acceptedDate", accepted != null ? accepted : JSONObject.NULL);
		sale.save();
	}

	/** An e-mail address no other test uses. */
	protected static String uniqueEmail() {
		return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@example.com";
	}
}
