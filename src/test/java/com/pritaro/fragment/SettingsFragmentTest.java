/*
 * Signs up two users, makes one public club holding both and one private club guarded by a code,
 * then reaches MainActivity through LaunchActivity and opens the settings page. Rows of the
 * settings list are built straight from its adapter to read the member count, to tap the first
 * category and to type codes into the private-club input row. The installation's channels are read
 * back from the server with installationRow.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.adapter.renderable.CategoryRenderable;
import com.pritaro.adapter.renderable.TitleWithInputRenderable;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class SettingsFragmentTest extends BackendTest {

	/**
	 * On the settings from the menu: the clubs are listed with their member counts, a category tapped off leaves
	 * the installation's channels on the server, a wrong private-club code is refused and the right one opens the club.
	 */
	@Test
	public void categoriesAndClubs() throws Exception {
		// The other user is logged out so the second sign-up leaves me as the current user.
		ParseUser other = signUpUser(uniqueEmail(), "secret-1");
		ParseUser.logOut();
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		String clubName = "Club " + uniqueEmail();
		ParseObject club = club(clubName, false, null);
		member(club, other);
		member(club, me);
		String code = uniqueEmail();
		// The private club's name and code share a unique suffix, so the club screen can be
		// recognised by its name below.
		club("Private " + code, true, code);

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// MainActivity is built from the intent LaunchActivity started for the signed-in user.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();
		final MainActivity main = controller.get();
		menuItem(main, PageHolder.SETTINGS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.settingsListView);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		ListAdapter rows = list.getAdapter();
		String members = null;
		int category = -1;
		int input = -1;
		// One pass over the adapter: the member count comes from the row whose text starts with
		// the club name and a line break, category keeps the first category row, and input ends on
		// the last input row.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (texts(row).startsWith(clubName + "\n")) {
				members = ((TextView) row.findViewById(R.id.txt_item_group_member_counter)).getText().toString();
			}
			category = category < 0 && rows.getItem(i) instanceof CategoryRenderable ? i : category;
			input = rows.getItem(i) instanceof TitleWithInputRenderable ? i : input;
		}
		assertEquals("2 members", members);

		// The first category is little things, on since the first start.
		View littleThings = rows.getView(category, null, list);
		assertTrue(texts(littleThings).contains(main.getString(R.string.little_thing)));
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The quotes around littleThings keep a longer channel name that contains it from
				// matching.
				return installationRow().optString("channels").contains("\"littleThings\"");
			}
		});
		list.performItemClick(littleThings, category, category);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !installationRow().optString("channels").contains("\"littleThings\"");
			}
		});

		// getView with no convertView builds a fresh row each time, which is why the input row is
		// built again after the wrong code.
		View codeRow = rows.getView(input, null, list);
		((EditText) codeRow.findViewById(R.id.inputPassword)).setText("not-" + code);
		codeRow.findViewById(R.id.btn_private_group_code_send).performClick();
		assertEquals(main.getString(R.string.message_wrong_private_group_code), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();

		codeRow = rows.getView(input, null, list);
		((EditText) codeRow.findViewById(R.id.inputPassword)).setText(code);
		codeRow.findViewById(R.id.btn_private_group_code_send).performClick();
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) main.findViewById(R.id.groupNameText);
				// groupNameText may be absent until the club screen is shown, hence the null
				// check.
				return name != null && name.getText().toString().equals("Private " + code);
			}
		});
		controller.pause().stop().destroy();
	}
}
