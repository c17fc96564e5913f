/*
 * Tests the club page, GroupFragment, as it is opened from the settings' club list, against the
 * Parse backend. The first test builds a public club with an owner row in FLGroupAdmin. A second
 * user joins and leaves it while the test checks the FLGroupMember rows on the server, and then
 * the owner logs back in to edit and save the description. The second test deletes clubs on the
 * server while their page is in use. The helpers read mMain, which each test must set to the open
 * MainActivity before calling openClubFromSettings or currentFragment.
 */
package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.adapter.renderable.GroupRenderable;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

/** The club page as the settings' club list opens it: joining, leaving, and an admin's description. */
public class GroupFragmentTest extends BackendTest {

	/**
	 * The activity the helpers read; it is replaced whenever a test opens MainActivity again after
	 * a user switch.
	 */
	private ActivityController<MainActivity> mMain;

	@Test
	public void memberJoinsAndLeavesAndAdminSavesTheDescription() throws Exception {
		ParseUser admin = register("Ann");
		final ParseObject club = new ParseObject("FLGroup");
		club.put("name", "Club " + UUID.randomUUID());
		club.put("desc", "Old rules");
		club.put("isPrivateGroup", false);
		club.save();
		// This owner row links the admin to the club, and the later checks that the description is
		// editable rely on it.
		ParseObject role = new ParseObject("FLGroupAdmin");
		role.put("groupID", club);
		role.put("userID", admin);
		role.put("role", "owner");
		role.save();
		// The second registration makes the member the current user, so the page first shows Join
		// and a read-only description.
		final ParseUser member = register("Ann");

		mMain = open(MainActivity.class, null);
		View page = openClubFromSettings(club, null);
		TextView button = (TextView) page.findViewById(R.id.subscriptionButton);
		assertEquals("Join", button.getText().toString());
		assertFalse(page.findViewById(R.id.descriptonTextView).isEnabled());
		button.performClick();
		// Joining saves the member row and goes back to the settings.
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Both conditions are awaited because joining writes the row and then returns to
				// the settings, and either may finish first.
				return memberRows(club, member) == 1 && currentFragment() instanceof SettingsFragment;
			}
		});

		page = openClubFromSettings(club, null);
		button = (TextView) page.findViewById(R.id.subscriptionButton);
		assertEquals("Leave", button.getText().toString());
		button.performClick();
		// The label flips back at once, before the server row is gone, so the row count is polled
		// afterwards.
		assertEquals("Join", button.getText().toString());
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return memberRows(club, member) == 0;
			}
		});
		// The activity is destroyed before the user switch, so the next page is built for the
		// admin.
		mMain.pause().stop().destroy();

		// Logging in as the admin makes them current, so the new activity shows the page with an
		// editable description.
		ParseUser.logIn(admin.getUsername(), PASSWORD);
		mMain = open(MainActivity.class, null);
		page = openClubFromSettings(club, null);
		EditText description = (EditText) page.findViewById(R.id.descriptonTextView);
		assertEquals("Old rules", description.getText().toString());
		assertTrue(description.isEnabled());
		description.setText("New rules");
		mMain.get().findViewById(R.id.action_bar_menu_imageView).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// fetch reloads the club from the server on each poll, so only the saved
				// description satisfies the wait.
				return "New rules".equals(club.fetch().getString("desc"));
			}
		});
	}

	/** A club deleted while it is shown: the admin's description edit says it failed; the failed club page ignores Join. */
	@Test
	public void clubDeletedMeanwhileReportsTheEditAndIgnoresJoin() throws Exception {
		ParseUser admin = register("Ann");
		ParseObject edited = club("Club " + UUID.randomUUID(), false, null);
		ParseObject gone = club("Club " + UUID.randomUUID(), false, null);
		ParseObject role = new ParseObject("FLGroupAdmin");
		role.put("groupID", edited);
		role.put("userID", admin);
		role.put("role", "owner");
		role.save();

		mMain = open(MainActivity.class, null);
		// The edit is typed before the club is deleted, so the save that follows targets a row
		// that no longer exists.
		View page = openClubFromSettings(edited, null);
		((EditText) page.findViewById(R.id.descriptonTextView)).setText("New rules");
		edited.delete();
		mMain.get().findViewById(R.id.action_bar_menu_imageView).performClick();
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mMain.get().getString(R.string.default_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// Passing the club as toDelete removes it after its row is found but before the tap, so
		// the page loads a deleted club.
		page = openClubFromSettings(gone, gone);
		page.findViewById(R.id.subscriptionButton).performClick();
		// Checked right after the click: the page stays on GroupFragment instead of going back to
		// the settings.
		assertTrue(currentFragment() instanceof GroupFragment);
	}

	/**
	 * Counts the membership rows on the server, so the check is independent of what the page
	 * shows.
	 */
	private static int memberRows(ParseObject club, ParseUser user) throws Exception {
		return ParseQuery.getQuery("FLGroupMember").whereEqualTo("groupID", club).whereEqualTo("userID", user).count();
	}

	private android.support.v4.app.Fragment currentFragment() {
		return mMain.get().getSupportFragmentManager().findFragmentById(R.id.container_AM);
	}

	/** Opens the settings from the side menu, deletes the club to delete if any, taps the club's row, and returns the club page. */
	private View openClubFromSettings(final ParseObject club, ParseObject toDelete) throws Exception {
		menuItem(mMain.get(), PageHolder.SETTINGS).performClick();
		// A one-element array lets the polling callable report the row position, starting at -1
		// for not yet seen.
		final int[] row = {-1};
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Until the settings fragment is current and its view exists, there is no list to
				// search, so the poll waits.
				if (!(currentFragment() instanceof SettingsFragment) || currentFragment().getView() == null) {
					return false;
				}
				ListView list = (ListView) currentFragment().getView().findViewById(R.id.settingsListView);
				// The adapter may still be null while loading; on more than one match the last one
				// wins.
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof GroupRenderable
							&& ((GroupRenderable) item).getGroupInfo().getId().equals(club.getObjectId())) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		if (toDelete != null) {
			toDelete.delete();
		}
		ListView list = (ListView) currentFragment().getView().findViewById(R.id.settingsListView);
		// No view is passed; the position doubles as the id, which is enough for the list's item
		// click.
		list.performItemClick(null, row[0], row[0]);
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page counts as loaded only when its container is shown, not just when the
				// fragment is current.
				return currentFragment() instanceof GroupFragment && currentFragment().getView() != null
						&& currentFragment().getView().findViewById(R.id.llContainer_FP).isShown();
			}
		});
		return currentFragment().getView();
	}
}
