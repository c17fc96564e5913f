package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.BuildConfig;
import com.pritaro.R;
import com.pritaro.fragment.InboxFragment;
import com.pritaro.fragment.message.MessageScreens;
import com.pritaro.fragment.message.SendMessageFragment;
import com.pritaro.model_event.UserInfoDownloadedEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

/** A club's messages, opened from the inbox's club row: read by a member, written by an admin. */
public class GroupMessageListActivityTest extends BackendTest {

	/**
	 * JUnit builds a new instance for each test, so these fields start null every time; only the
	 * first test sets mLogo.
	 */
	private ParseObject mClub;
	private String mClubName;
	private ParseFile mLogo;

	/**
	 * A member taps the club in the inbox, sees its message in the list and reads it; the club's logo, a photo
	 * taken turned (wide, red left, blue right, EXIF "rotate 90"), shows upright: red on top.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void memberReadsAClubMessageFromTheInbox() throws Exception {
		// A 64x32 image: after the clip at 391 the left 32x32 square is red, the right one blue.
		// Rotated 90 degrees clockwise it becomes 32x64 with red on top.
		Bitmap wide = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wide);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 32, 32);
		canvas.drawColor(Color.RED);
		File photo = File.createTempFile("logo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// JPEG is lossy even at quality 100, so topRight compares colours with a margin rather
		// than exactly.
		wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		// Only the EXIF tag says the photo is turned; the pixels stay wide.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		mLogo = new ParseFile("logo.jpg", Files.readAllBytes(photo.toPath()));

		final GroupMessageListActivity clubList = openClubFromInbox(false);
		final ImageView logo = (ImageView) clubList.findViewById(R.id.img_header_group_icon);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Picasso hands finished images over in batches, 200 ms apart.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				// Waits for a decoded bitmap whose sample is clearly red or blue, not just any
				// drawable.
				return logo.getDrawable() instanceof BitmapDrawable && topRight(logo) != 0;
			}
		});
		assertEquals(Color.RED, topRight(logo));
		final ListView list = (ListView) clubList.findViewById(R.id.list_group_message);
		// The row is built straight from the adapter, independent of the list's layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(mClubName, ((TextView) row.findViewById(R.id.fromDisplayNameTextView)).getText().toString());
		assertEquals("Meeting on Friday", ((TextView) row.findViewById(R.id.messageTextTextView)).getText().toString());

		list.performItemClick(row, 0, 0);
		final MessageActivityV2 message = start(MessageActivityV2.class, nextStarted(clubList));
		awaitShown(message, R.id.svScrollView_FDM);
		assertEquals(mClubName, ((TextView) message.findViewById(R.id.tvName_IHM)).getText().toString());
		assertEquals("Cleanup", ((TextView) message.findViewById(R.id.tvSubjectName_ISM)).getText().toString());
		assertEquals("Meeting on Friday", ((TextView) message.findViewById(R.id.etMessage_IMCM)).getText().toString());
	}

	/** The club's admin writes to it from its list: not without a subject; then the message is saved to the club. */
	@Test
	public void adminWritesToTheClub() throws Exception {
		soundsHaveALength();
		final GroupMessageListActivity clubList = openClubFromInbox(true);
		awaitShown(clubList, R.id.item_send_group_message);
		clubList.findViewById(R.id.item_send_group_message).performClick();
		final MessageActivityV2 compose = start(MessageActivityV2.class, nextStarted(clubList));
		awaitShown(compose, R.id.svScrollView_FReM);
		// The club the list was opened from arrives preselected.
		assertEquals(mClubName, ((Spinner) compose.findViewById(R.id.tvName_IHM)).getSelectedItem());

		View send = compose.findViewById(R.id.action_bar_action_textView);
		((EditText) compose.findViewById(R.id.etMessage_IMCM)).setText("Bring gloves");
		send.performClick();
		// Without a subject only a toast appears and nothing is sent.
		assertEquals(compose.getString(R.string.empty_subject_warning), ShadowToast.getTextOfLatestToast());

		((EditText) compose.findViewById(R.id.tvSubjectName_ISM)).setText("Park cleanup");
		send.performClick();
		// Sending without a photo is confirmed once.
		Dialog noPhoto = ShadowDialog.getLatestDialog();
		noPhoto.findViewById(R.id.btn_ok_dialog).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return compose.isFinishing();
			}
		});
		// The server is queried to confirm the message was saved to this club.
		ParseObject saved = ParseQuery.getQuery("FLGroupMessage").whereEqualTo("groupID", mClub)
				.whereEqualTo("subject", "Park cleanup").getFirst();
		assertEquals("Bring gloves", saved.getString("body"));
	}

	/**
	 * A new user, member (and admin if asked) of a new club that has one message, opens the inbox and taps the
	 * club's row; the club's list is built from the started intent and shown.
	 */
	private GroupMessageListActivity openClubFromInbox(boolean admin) throws Exception {
		ParseUser me = register("Member");
		mClubName = "Club " + UUID.randomUUID();
		mClub = club(mClubName, false, null);
		// The logo is uploaded before the club refers to it.
		if (mLogo != null) {
			mLogo.save();
			mClub.put("logo", mLogo);
			mClub.save();
		}
		member(mClub, me);
		if (admin) {
			// An admin additionally gets an owner row.
			own(mClub, me);
		}
		ParseObject message = new ParseObject("FLGroupMessage");
		message.put("groupID", mClub);
		message.put("subject", "Cleanup");
		message.put("body", "Meeting on Friday");
		message.put("groupToMembers", true);
		message.save();

		Intent inbox = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", InboxFragment.class.getSimpleName());
		MainActivity main = start(MainActivity.class, inbox);
		final ListView rows = (ListView) main.findViewById(R.id.lvMessages_IF);
		// The inbox fills asynchronously; the club's row may come after other rows.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clubRow(rows) >= 0;
			}
		});
		int position = clubRow(rows);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);

		final GroupMessageListActivity clubList = start(GroupMessageListActivity.class, nextStarted(main));
		awaitShown(clubList, R.id.list_group_message);
		assertEquals(mClubName, ((TextView) clubList.findViewById(R.id.txt_header_group_name)).getText().toString());
		return clubList;
	}

	/** The logo's colour a quarter in from its top and right edges: Color.RED, Color.BLUE, or 0 for neither. */
	private static int topRight(ImageView logo) {
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// Sample point at three quarters of the width, one quarter of the height: on the upright
		// 32x64 logo (24, 16), in the red half; on an unrotated 64x32 one (48, 8), in the blue
		// half.
		int pixel = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 4);
		// A 150 margin tolerates the JPEG and scaling blur between red and blue.
		return Color.red(pixel) > Color.blue(pixel) + 150 ? Color.RED : Color.blue(pixel) > Color.red(pixel) + 150 ? Color.BLUE : 0;
	}

	/**
	 * The owner of two clubs writes to the other one; a picture without a file path and a cancelled camera keep his
	 * picture; club, picture and place outlast a user info event and a rotation, and the message is saved with them.
	 */
	@Test
	public void ownersClubPictureAndPlaceOutlastARotation() throws Exception {
		soundsHaveALength();
		ParseUser me = register("Owner");
		ParseObject first = own(club("Club " + UUID.randomUUID(), false, null), me);
		ParseObject other = own(club("Club " + UUID.randomUUID(), false, null), me);
		ActivityController<MessageActivityV2> controller = open(MessageActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class).putExtra("group-name",
						first.getString("name")).putExtra("extra_fragment", SendMessageFragment.class.getSimpleName()));
		awaitShown(controller.get(), R.id.svScrollView_FReM);
		Spinner clubs = (Spinner) controller.get().findViewById(R.id.tvName_IHM);
		// With exactly two clubs, 1 minus the selected position picks the one not preselected,
		// which the assertion at 535 expects to be the other club.
		clubs.setSelection(1 - clubs.getSelectedItemPosition());
		MessageScreens.pickPicture(controller.get(), null);
		String picture = MessageScreens.pictureFile();
		MessageScreens.pickPicture(controller.get(), picture);
		MessageScreens.camera(controller, false);
		LatLng park = new LatLng(48.2, 16.37);
		MessageScreens.setPlace(controller.get(), park);
		// Another screen's user info download reaches this one too.
		EventBus.getDefault().post(new UserInfoDownloadedEvent(null, false));

		// Returns the recreated screen; the old one is gone.
		final MessageActivityV2 compose = MessageScreens.rotate(controller);
		awaitShown(compose, R.id.svScrollView_FReM);
		assertEquals(other.getString("name"), ((Spinner) compose.findViewById(R.id.tvName_IHM)).getSelectedItem());
		assertEquals(park, MessageScreens.map(compose).getCameraPosition().target);
		assertEquals(picture, MessageScreens.shownPicture(compose));
		((EditText) compose.findViewById(R.id.tvSubjectName_ISM)).setText("Park cleanup");
		((EditText) compose.findViewById(R.id.etMessage_IMCM)).setText("Bring gloves");
		compose.findViewById(R.id.action_bar_action_textView).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return compose.isFinishing();
			}
		});
		ParseObject saved = ParseQuery.getQuery("FLGroupMessage").whereEqualTo("groupID", other).getFirst();
		// Coordinates go through floating point, hence the tolerance.
		assertEquals(park.latitude, saved.getParseGeoPoint("location").getLatitude(), 1e-6);
		assertNotNull(saved.getParseFile("image"));
	}

	/**
	 * The owner leaves the club's compose screen before his clubs load, and again before the club's logo (a file the
	 * server lacks) fails to load; then the club's message before it loads.
	 */
	@Test
	public void ownerLeavesBeforeClubsLogoAndMessageLoad() throws Exception {
		ParseObject club = own(club("Club " + UUID.randomUUID(), false, null), register("Owner"));
		// The master key writes the logo field directly, pointing it at a file name the server has
		// no file for, so the logo download fails.
		HttpURLConnection logo = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(
				R.string.parse_server_url) + "classes/FLGroup/" + club.getObjectId()).openConnection();
		logo.setRequestMethod("PUT");
		logo.setRequestProperty("X-Parse-Application-Id", BuildConfig.PARSE_APPLICATION_ID);
		logo.setRequestProperty("X-Parse-Master-Key", "local-master-key");
		logo.setDoOutput(true);
		logo.getOutputStream().write("{\"logo\":{\"__type\":\"File\",\"name\":\"gone.png\"}}".getBytes("UTF-8"));
		assertEquals(200, logo.getResponseCode());
		ParseObject message = new ParseObject("FLGroupMessage");
		message.put("groupID", club);
		message.put("subject", "Cleanup");
		message.save();
		Intent compose = new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
				.putExtra("group-name", club.getString("name"))
				.putExtra("extra_fragment", SendMessageFragment.class.getSimpleName());
		// The SDK retries the failed download after growing pauses; here they are short.
		Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
		retryDelay.setAccessible(true);
		// A 100 ms first retry pause keeps the failing download's retries short.
		retryDelay.invoke(null, 100L);
		try {
			// Destroyed before the clubs arrive; the wait shows they are still delivered to the
			// gone screen without a crash.
			ActivityController<MessageActivityV2> early = resumedBeforeLoading(compose);
			final Spinner clubs = (Spinner) early.get().findViewById(R.id.tvName_IHM);
			early.pause().stop().destroy();
			awaitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return clubs.getAdapter() != null;
				}
			});

			ActivityController<MessageActivityV2> controller = open(MessageActivityV2.class, compose);
			awaitShown(controller.get(), R.id.svScrollView_FReM);
			// Lets the club data arrive, so the logo load is under way when the screen is
			// destroyed.
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause().stop().destroy();
			awaitLogoFailure();

			// Clears the first failure toast so the next wait needs a new one.
			ShadowToast.reset();
			resumedBeforeLoading(new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
					.putExtra("extra_fragment", "DisplayGroupMessageFragment").putExtra("messageType", "groupmessage")
					.putExtra("messageId", message.getObjectId())).pause().stop().destroy();
			awaitLogoFailure();
		} finally {
			// Restores the default so later tests see the normal retry pauses.
			retryDelay.invoke(null, 1000L); // its default
		}
	}

	/** The screen, resumed before the main looper delivers what it loads. */
	private static ActivityController<MessageActivityV2> resumedBeforeLoading(Intent intent) {
		// Neither shown nor idled, so nothing loaded has reached the main looper yet.
		return Robolectric.buildActivity(MessageActivityV2.class, intent).create().start().postCreate(null).resume();
	}

	private static void awaitLogoFailure() throws Exception {
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Failed to load group image".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Makes the user the club's owner, and returns the club. */
	private static ParseObject own(ParseObject club, ParseUser user) throws Exception {
		ParseObject owner = new ParseObject("FLGroupAdmin");
		owner.put("groupID", club);
		owner.put("userID", user);
		owner.put("role", "owner");
		owner.save();
		return club;
	}

	/** The inbox position of this club's row, or -1. */
	private int clubRow(ListView rows) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (texts(rows.getAdapter().getView(i, null, rows)).contains(mClubName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Idling after opening lets work the screen posted while starting run before it is used.
	 */
	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		T screen = open(type, intent).get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}
}
