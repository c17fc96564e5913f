/*
 * Covers the private message screens against a live backend. Users are registered, and the tests
 * log out and back in to act as sender and then recipient. Screens are built from intents whose
 * "extra_fragment" extra names the fragment to show. Each backend write finishes asynchronously,
 * so every step that waits on one polls with awaitUntil before asserting. MessageScreens supplies
 * the shared user actions: picking a picture, using the camera, setting a place and rotating.
 */
package com.pritaro.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.MessagesListActivity;
import com.pritaro.fragment.InboxFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

public class PrivateMessageTest extends BackendTest {

	/** Bob writes to Ann on the compose screen; Ann finds it, unread, in her inbox. */
	@Test
	public void sentMessageShowsInRecipientsInbox() throws Exception {
		soundsHaveALength();
		ParseUser ann = register("Ann");
		ParseUser.logOut();
		register("Bob");

		// The compose screen is chosen by the fragment's simple name, and the recipient is passed
		// as Ann's object id.
		Intent compose = new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
				.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName())
				.putExtra("extra_id", ann.getObjectId());
		final MessageActivityV2 screen = Robolectric.buildActivity(MessageActivityV2.class, compose).setup().get();
		final View progress = screen.findViewById(R.id.pbDownloadIndicator_FReM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Ann's profile is loaded in the background; the header is read only once the
				// progress indicator has left the visible state.
				return progress.getVisibility() != View.VISIBLE;
			}
		});
		// The exact displayed header text is asserted.
		assertEquals("Ann null", ((TextView) screen.findViewById(R.id.tvName_IHM)).getText().toString());
		((EditText) screen.findViewById(R.id.edit_message_subject)).setText("Your keys");
		((EditText) screen.findViewById(R.id.etMessage_IMCM)).setText("I found them in the park");
		// The action bar text view is the send action on this screen.
		screen.findViewById(R.id.action_bar_action_textView).performClick();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A finishing screen is the sign that the send completed.
				return screen.isFinishing();
			}
		});

		ParseUser.logOut();
		// Logging in as Ann makes the inbox below load her messages rather than Bob's.
		ParseUser.logIn(ann.getUsername(), PASSWORD);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("extra_fragment", InboxFragment.class.getSimpleName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lvMessages_IF);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both a non-empty adapter and a visible list are required, because the list can
				// hold rows before it is shown.
				return list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
			}
		});
		// A header and the one private message.
		assertEquals(2, list.getAdapter().getCount());
		// The row is built straight from the adapter at position 1, the first row after the
		// header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Bob null", ((TextView) row.findViewById(R.id.fromDisplayNameTextView)).getText().toString());
		assertEquals("I found them in the park", ((TextView) row.findViewById(R.id.messageTextTextView)).getText().toString());
		// The visible read-state image is what marks the message as unread.
		assertTrue(row.findViewById(R.id.isReadImageView).getVisibility() == View.VISIBLE);
	}

	/**
	 * A tap in a treasure's message list opens that message on the private display; Translate, in a language the
	 * translator lacks, says so and keeps the text.
	 */
	@Test
	public void treasureMessageListOpensTheMessage() throws Exception {
		ParseUser me = register("Cy");
		ParseObject treasure = new ParseObject("FLTreasure");
		treasure.put("owner", me);
		treasure.put("name", "Red bike");
		treasure.save();
		// Cy is both sender and recipient, so the message belongs to the signed-in user; it is
		// tied to the treasure, which is how the list screen finds it.
		ParseObject message = new ParseObject("FLMessage");
		message.put("treasure", treasure);
		message.put("fromUser", me);
		message.put("toUser", me);
		message.put("fromDisplayName", "Cy");
		message.put("text", "Seen it at the station");
		message.save();

		Intent open = new Intent(RuntimeEnvironment.getApplication(), MessagesListActivity.class)
				.putExtra(MessagesListActivity.ARG_TREASURE_ID, treasure.getObjectId());
		MessagesListActivity messages = Robolectric.buildActivity(MessagesListActivity.class, open).setup().get();
		final ListView list = (ListView) messages.findViewById(R.id.lvMessages_AM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// A real row view is passed for position 0, so the click handler sees the same view a tap
		// would give it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// The intent the list started is used to build the display screen, so the extras it passes
		// are tested as well.
		Intent next = shadowOf(messages).getNextStartedActivity();
		final MessageActivityV2 screen = Robolectric.buildActivity(MessageActivityV2.class, next).setup().get();
		final EditText text = (EditText) screen.findViewById(R.id.etMessage_IMCM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Seen it at the station".equals(text.getText().toString());
			}
		});

		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so it is set here only around the translate
		// tap.
		Locale.setDefault(new Locale("xx"));
		try {
			screen.findViewById(R.id.tvTranslate_IMCM).performClick();
			final View progress = screen.findViewById(R.id.progressBar_IMCM);
			awaitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Both conditions are needed: the progress bar must be gone and the toast
					// shown, or the assert below could run before the translation attempt ends.
					return progress.getVisibility() == View.GONE
							&& "Sorry, your language is not supported".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			// Restored in finally so a failed wait cannot leave later tests running under the odd
			// locale.
			Locale.setDefault(locale);
		}
		// The message text must still be the original after the failed translation.
		assertEquals("Seen it at the station", text.getText().toString());
	}

	/**
	 * A picture without a file path leaves Bob's message to Ann as it was; after a rotation, the place he sets again
	 * shows on the map, and it and the photo he takes reach the sent message.
	 */
	@Test
	public void placeSetAfterARotationAndPhotoAreSent() throws Exception {
		soundsHaveALength();
		ParseUser ann = register("Ann");
		ParseUser.logOut();
		register("Bob");
		ActivityController<MessageActivityV2> controller = open(MessageActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
						.putExtra("extra_fragment", SendPrivateMessageFragment.class.getSimpleName())
						.putExtra("extra_id", ann.getObjectId()));
		// Waits until the compose form's scroll view is shown before using its views.
		awaitShown(controller.get(), R.id.svScrollView_FReM);
		// With a null path the fake cursor yields no file, so nothing is attached and the
		// take-photo prompt stays, as the next line checks.
		MessageScreens.pickPicture(controller.get(), null);
		assertTrue(controller.get().findViewById(R.id.tvTakePhoto_IPiM).isShown());
		// This place is set on the screen that the rotation below replaces.
		MessageScreens.setPlace(controller.get(), new LatLng(48.2, 16.37));

		// rotate also asserts that the old map view gives no map; the returned activity is the new
		// instance and replaces the old one from here on.
		MessageActivityV2 screen = MessageScreens.rotate(controller);
		awaitShown(screen, R.id.svScrollView_FReM);
		LatLng station = new LatLng(48.18, 16.38);
		MessageScreens.setPlace(screen, station);
		assertTrue(screen.findViewById(R.id.rlMapContainer_IPeM).isShown());
		// The map camera must center on the place set after the rotation.
		assertEquals(station, MessageScreens.map(screen).getCameraPosition().target);

		// Takes the controller rather than the screen, because the camera step pauses and resumes
		// the current activity instance.
		MessageScreens.camera(controller, true);
		// A unique subject lets the query below find only this run's message.
		String subject = "Your keys " + UUID.randomUUID();
		((EditText) screen.findViewById(R.id.edit_message_subject)).setText(subject);
		((EditText) screen.findViewById(R.id.etMessage_IMCM)).setText("At the station");
		screen.findViewById(R.id.action_bar_action_textView).performClick();
		final ParseQuery<ParseObject> sent = ParseQuery.getQuery("FLMessage").whereEqualTo("subject", subject);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait lasts until an image row points at the sent message, so the photo must
				// have been stored along with the message.
				return ParseQuery.getQuery("FLMessageImage").whereMatchesQuery("message", sent).count() > 0;
			}
		});
		// The stored location must be the place set after the rotation.
		assertEquals(station.latitude, sent.getFirst().getParseGeoPoint("location").getLatitude(), 1e-6);
	}

	/** A message whose sender has no profile shows without it; a tap on reply while it loads does nothing. */
	@Test
	public void messageFromASenderWithoutProfileShows() throws Exception {
		// Signed up without the register helper, so this sender has no profile.
		ParseUser sender = signUpUser(uniqueEmail(), PASSWORD);
		ParseUser.logOut();
		ParseUser me = register("Cy");
		ParseObject message = new ParseObject("FLMessage");
		message.put("fromUser", sender);
		message.put("toUser", me);
		message.put("text", "Is this your dog?");
		message.save();

		// The screen is resumed, and reply tapped, before the main looper delivers the fetched message.
		ActivityController<MessageActivityV2> controller = Robolectric.buildActivity(MessageActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivityV2.class)
						.putExtra("extra_fragment", "DisplayMessageFragment").putExtra("messageId", message.getObjectId())
						.putExtra("messageType", InboxFragment.PRIVATE_MESSAGE)).create().start().postCreate(null).resume();
		try {
			// The reply tap lands while the fetched message has not yet been delivered; the test
			// expects it to do nothing and not throw.
			controller.get().findViewById(R.id.action_bar_action_textView).performClick();
			// visible() is called only now, after the early tap, and then the test waits for the
			// display to fill in.
			MessageActivityV2 screen = controller.visible().get();
			awaitShown(screen, R.id.svScrollView_FDM);
			assertEquals("Is this your dog?", ((TextView) screen.findViewById(R.id.etMessage_IMCM)).getText().toString());
		} finally {
			// Torn down in finally so the activity does not outlive a failed assertion.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Cy replies to a message: neither a picture without a file path nor a cancelled camera loses his picture; it
	 * and his place show after a rotation.
	 */
	@Test
	public void replysPlaceShowsAfterARotation() throws Exception {
		ParseUser sender = register("Dee");
		ParseUser.logOut();
		ParseUser me = register("Cy");
		ParseObject message = new ParseObject("FLMessage");
		message.put("fromUser", sender);
		message.put("toUser", me);
		message.put("text", "Is this your dog?");
		message.save();

		ActivityController<MessageActivityV2> controller = open(MessageActivityV2.class, new Intent(
				RuntimeEnvironment.getApplication(), MessageActivityV2.class).putExtra("extra_fragment", "DisplayMessageFragment")
				.putExtra("messageId", message.getObjectId()).putExtra("messageType", InboxFragment.PRIVATE_MESSAGE));
		awaitShown(controller.get(), R.id.svScrollView_FDM);
		// On the display screen the action bar text view is reply; idling lets the switch to the
		// reply form run.
		controller.get().findViewById(R.id.action_bar_action_textView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitShown(controller.get(), R.id.svScrollView_FReM);
		// The order matters: a picture with no path, then a real file, then a cancelled camera.
		// Only the real file should end up shown.
		MessageScreens.pickPicture(controller.get(), null);
		String picture = MessageScreens.pictureFile();
		MessageScreens.pickPicture(controller.get(), picture);
		MessageScreens.camera(controller, false);
		LatLng park = new LatLng(48.2, 16.37);
		MessageScreens.setPlace(controller.get(), park);

		MessageActivityV2 screen = MessageScreens.rotate(controller);
		awaitShown(screen, R.id.svScrollView_FReM);
		// After the rotation the shown picture must still be the picked file, so neither the
		// cancelled camera nor the pathless pick replaced it.
		assertEquals(picture, MessageScreens.shownPicture(screen));
		assertTrue(screen.findViewById(R.id.rlMapContainer_IPeM).isShown());
		// The place set before the rotation must be the map's camera target on the new screen.
		assertEquals(park, MessageScreens.map(screen).getCameraPosition().target);
	}
}
