/*
 * Feeds push payloads through the app's Parse push broadcast and checks the notifications they
 * post and the screens their taps start. deliver sends the broadcast, idles the main looper and
 * finds the notification whose text equals the payload's alert. tap fires that notification's
 * content intent and returns the next activity the application started. That intent is then used
 * to build the target screen, which is checked once its data arrives.
 */
package com.pritaro.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.enums.Status;
import com.pritaro.fragment.InboxFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class FindLostPushReceiverTest extends BackendTest {

	/**
	 * Pushes about a message, a treasure and a plain alert each notify the signed-in user, and a tap opens the
	 * message (its own, though a newer message's push came before the tap), the treasure or the inbox; signed
	 * out, a push notifies nothing.
	 */
	@Test
	public void pushesNotifyAndTheirTapOpensTheirScreen() throws Exception {
		// Nobody is signed in yet, so no notification may carry this alert.
		assertEquals(null, deliver(new JSONObject().put("alert", "Someone wrote to you")));

		ParseUser me = register("Cy");
		ParseObject message = new ParseObject("FLMessage");
		message.put("toUser", me);
		message.put("fromUser", me);
		message.put("fromDisplayName", "Cy");
		message.put("text", "Your scarf is at the station");
		message.save();
		// A second message whose push is delivered after the first one's, so the test can check
		// that tapping the first notification still opens its own message.
		ParseObject newer = new ParseObject("FLMessage");
		newer.put("toUser", me);
		newer.put("fromUser", me);
		newer.put("text", "Bring your ticket");
		newer.save();
		// uniqueEmail only supplies a unique suffix, so the name matches only this run's treasure.
		String name = "Grey scarf " + uniqueEmail();
		ParseObject treasure = newTreasure(me, name, Status.LOST);
		treasure.save();

		Notification first = deliver(new JSONObject().put("alert", "Cy wrote to you").put("messageId", message.getObjectId()));
		deliver(new JSONObject().put("alert", "Cy wrote again").put("messageId", newer.getObjectId()));
		// The first notification is tapped after the newer one was posted, so its intent must
		// still carry the first message's id.
		Intent tap = tap(first);
		ActivityController<MessageActivityV2> display = Robolectric.buildActivity(MessageActivityV2.class, tap).setup();
		final EditText text = (EditText) display.get().findViewById(R.id.etMessage_IMCM);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Your scarf is at the station".equals(text.getText().toString());
			}
		});
		display.pause().stop().destroy();

		tap = tap(deliver(new JSONObject().put("alert", "A scarf was found").put("treasureId", treasure.getObjectId())));
		final TreasureDetailsActivity details = Robolectric.buildActivity(TreasureDetailsActivity.class, tap).setup().get();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the details view's title texts include the treasure's name, which
				// shows the right treasure was loaded.
				return texts(details.findViewById(R.id.llTreasureDetailsTitlesContainer_ATD)).contains(name);
			}
		});

		tap = tap(deliver(new JSONObject().put("alert", "News from your club")));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A push with no message or treasure id must open the main screen with the inbox fragment
		// in its container.
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container_AM) instanceof InboxFragment);
		main.pause().stop().destroy();
	}

	/** Delivers the push as the Parse SDK does, and returns the notification showing its alert, if any. */
	private static Notification deliver(JSONObject data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package is set so the broadcast reaches only this app's receivers; the payload
		// travels as a JSON string under the Parse data extra.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", data.toString()));
		// Idling lets the receiver run and post its notification before the manager is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first notification whose text matches the alert, or null when none does.
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (data.getString("alert").equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
				return notification;
			}
		}
		return null;
	}

	/** Taps the notification and returns the screen it starts. */
	private static Intent tap(Notification notification) throws Exception {
		// Sending the content intent stands in for a tap; the idle lets the start it causes be
		// recorded.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
