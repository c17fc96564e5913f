package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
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

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.fragment.InboxFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

/** A club's messages, opened from the inbox's club row: read by a member, written by an admin. */
public class GroupMessageListActivityTest extends BackendTest {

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
		Bitmap wide = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wide);
		canvas.drawColor(Color.BLUE);
		canvas.clipRect(0, 0, 32, 32);
		canvas.drawColor(Color.RED);
		File photo = File.createTempFile("logo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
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
				return logo.getDrawable() instanceof BitmapDrawable && topRight(logo) != 0;
			}
		});
		assertEquals(Color.RED, topRight(logo));
		final ListView list = (ListView) clubList.findViewById(R.id.list_group_message);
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
		assertEquals(mClubName, ((Spinner) compose.findViewById(R.id.tvName_IHM)).getSelectedItem());

		View send = compose.findViewById(R.id.action_bar_action_textView);
		((EditText) compose.findViewById(R.id.etMessage_IMCM)).setText("Bring gloves");
		send.performClick();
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
		if (mLogo != null) {
			mLogo.save();
			mClub.put("logo", mLogo);
			mClub.save();
		}
		member(mClub, me);
		if (admin) {
			ParseObject owner = new ParseObject("FLGroupAdmin");
			owner.put("groupID", mClub);
			owner.put("userID", me);
			owner.put("role", "owner");
			owner.save();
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
		int pixel = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 4);
		return Color.red(pixel) > Color.blue(pixel) + 150 ? Color.RED : Color.blue(pixel) > Color.red(pixel) + 150 ? Color.BLUE : 0;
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

	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		T screen = open(type, intent).get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}
}
