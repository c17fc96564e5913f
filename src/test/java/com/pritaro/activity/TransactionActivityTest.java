package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Handing a treasure over to another user, as the editor's "give" action starts it from My treasures. */
public class TransactionActivityTest extends BackendTest {

	@Test
	public void givesTheTreasureOnlyToAnotherKnownUser() throws Exception {
		// Ann is registered last and is the user the hand-over runs as; Bob is the one it goes to.
		ParseUser other = register("Bob");
		ParseUser me = register("Ann");
		ParseObject treasure = newTreasure(me, "Wallet " + UUID.randomUUID(), Status.HAVE);
		treasure.save();

		final TransactionActivity activity = transaction(treasure);
		ListView list = (ListView) activity.findViewById(R.id.list_transaction);

		// An address nobody has: no user, and the empty text.
		search(activity, "nobody" + uniqueEmail());
		// No match gives an empty list and shows the empty-state text.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.txt_transaction_empty).isShown());

		// The own address: the user is found, but handing over to oneself is refused.
		search(activity, me.getEmail());
		activity.findViewById(R.id.btn_item_transaction).performClick();
		assertEquals("You cannot hand a treasure over to yourself.", dialogMessage());
		// The refusal dialog is closed so that the next search starts without it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		// The refused hand-over leaves no sale record behind.
		assertEquals(0, ParseQuery.getQuery("FLTreasureSale").whereEqualTo("treasure", treasure).count());

		// Another user's address: confirmed, the treasure is theirs and waits for their answer.
		search(activity, other.getEmail());
		assertTrue(texts(list).contains("Bob"));
		activity.findViewById(R.id.btn_item_transaction).performClick();
		// Idles so the confirmation dialog is showing before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Do you want to hand this treasure over?", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.txt_message_dialog)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		// The hand-over is saved off the main thread, and the screen only finishes once it is
		// done.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		ParseObject sale = ParseQuery.getQuery("FLTreasureSale").whereEqualTo("treasure", treasure).getFirst();
		assertEquals(me.getObjectId(), sale.getParseUser("seller").getObjectId());
		assertEquals(other.getObjectId(), sale.getParseUser("buyer").getObjectId());
		// The owner changes at once, but the sale stays unaccepted and the treasure stays marked
		// as waiting for the buyer.
		assertFalse(sale.getBoolean("accepted"));
		treasure.fetch();
		assertEquals(other.getObjectId(), treasure.getParseUser("owner").getObjectId());
		assertTrue(treasure.getBoolean("waitingForBuy"));
	}

	/** A hand-over to a user, or of a treasure, gone since it was listed shows the error and hands nothing over. */
	@Test
	public void handOverOfWhatIsGoneMeanwhileFails() throws Exception {
		ParseUser gone = register("Gone");
		// Gone's token is kept before the later registrations, because switching back to that user
		// needs it.
		String goneSession = gone.getSessionToken();
		ParseUser other = register("Bob");
		ParseUser me = register("Ann");
		ParseObject treasure = newTreasure(me, "Wallet " + UUID.randomUUID(), Status.HAVE);
		treasure.save();
		TransactionActivity activity = transaction(treasure);

		search(activity, gone.getEmail());
		String mySession = me.getSessionToken();
		// The listed user is deleted after it was found: Gone signs in to delete itself, then
		// Ann's session is restored so the hand-over runs as the owner.
		ParseUser.become(goneSession).delete();
		ParseUser.become(mySession);
		giveAndAwaitError(activity);
		assertEquals(0, ParseQuery.getQuery("FLTreasureSale").whereEqualTo("treasure", treasure).count());

		search(activity, other.getEmail());
		// This time the treasure is deleted after Bob was listed.
		treasure.delete();
		giveAndAwaitError(activity);
		// On a failed hand-over the screen stays open.
		assertFalse(activity.isFinishing());
	}

	/** Opens the hand-over screen from the treasure's editor. */
	private static TransactionActivity transaction(ParseObject treasure) throws Exception {
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		edit.putExtra("treasure_id", treasure.getObjectId());
		// Starts the editor as My treasures opens it, which is where the give action comes from.
		edit.putExtra("extra_fragment", "MyTreasureFragment");
		final TreasureEditorActivity editor = Robolectric.buildActivity(TreasureEditorActivity.class, edit).setup().get();
		// The transfer button is only used once it is shown, after the editor has loaded the
		// treasure.
		awaitShown(editor, R.id.tvTransfer_ATE);
		editor.findViewById(R.id.tvTransfer_ATE).performClick();
		return Robolectric.buildActivity(TransactionActivity.class, nextStarted(editor)).setup().get();
	}

	/** Gives the treasure to the listed user, confirms, and idles until a toast shows the error. */
	private static void giveAndAwaitError(TransactionActivity activity) throws Exception {
		// The count taken before the click keeps an earlier toast from ending the wait.
		final int shown = ShadowToast.shownToastCount();
		activity.findViewById(R.id.btn_item_transaction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		assertEquals(activity.getString(R.string.default_error), ShadowToast.getTextOfLatestToast());
	}

	/** Confirmed, then the app goes to the background before the answer: the screen still closes. */
	@Test
	public void handOverAnsweredInTheBackgroundClosesTheScreen() throws Exception {
		// The screen is paused and stopped after confirming but before the backend answers.
		ActivityController<TransactionActivity> screen = confirmedHandOver().pause().stop();
		final TransactionActivity stopped = screen.get();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stopped.isFinishing();
			}
		});
		// Destroys the stopped screen so it does not outlive the test.
		screen.destroy();
	}

	/** Confirmed, then the screen turns before the answer: the turned screen closes with the result. */
	@Test
	public void handOverAnsweredAfterTheScreenTurnedClosesTheNewScreen() throws Exception {
		// recreate() gives a new instance; the check is on that turned instance, not on the one
		// that confirmed.
		final TransactionActivity turned = confirmedHandOver().recreate().get();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return turned.isFinishing();
			}
		});
		// The turned screen hands back RESULT_OK to its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
	}

	/** The transfer screen as the editor starts it, with another user's hand-over confirmed. */
	private ActivityController<TransactionActivity> confirmedHandOver() throws Exception {
		ParseUser other = register("Bob");
		ParseObject treasure = newTreasure(register("Ann"), "Wallet " + UUID.randomUUID(), Status.HAVE);
		treasure.save();
		// Started straight from newIntent instead of through the editor.
		ActivityController<TransactionActivity> screen = open(TransactionActivity.class,
				TransactionActivity.newIntent(RuntimeEnvironment.getApplication(), treasure.getObjectId()));
		search(screen.get(), other.getEmail());
		screen.get().findViewById(R.id.btn_item_transaction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		return screen;
	}

	/** Types the address and presses the keyboard's search key, then idles until the answer is listed. */
	private static void search(final TransactionActivity activity, String email) throws Exception {
		EditText field = (EditText) activity.findViewById(R.id.edit_transaction_search);
		field.setText(email);
		// The search only runs on the keyboard's search action, not while typing.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The progress view going hidden marks the answer as arrived; the idle after it
				// lets the list show that answer.
				return activity.findViewById(R.id.progress_transaction).getVisibility() != View.VISIBLE;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
