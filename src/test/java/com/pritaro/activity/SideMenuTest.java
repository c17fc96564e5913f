/*
 * Exercises the main screen's side menu. Each item puts its fragment in the container and sets the
 * action-bar title, and the trouble item starts the purchase screen for a result. A screen left
 * before its backend answers arrive must not disturb the next one, and back first opens the menu
 * and then asks to close the app. Navigation is a menuItem click followed by idling the main
 * looper. awaitLoaded waits on both the Parse network executor and the looper, so late answers
 * have landed before anything is asserted.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.adapter.renderable.TitleWithInputRenderable;
import com.pritaro.enums.PageHolder;
import com.pritaro.fragment.FoundTreasureFragment;
import com.pritaro.fragment.HowDoesItWorkFragment;
import com.pritaro.fragment.InboxFragment;
import com.pritaro.fragment.MapFindLostFragment;
import com.pritaro.fragment.MissingTreasuresFragment;
import com.pritaro.fragment.MyTreasureFragment;
import com.pritaro.fragment.ProfileFragment;
import com.pritaro.fragment.SettingsFragment;
import com.pritaro.fragment.ShareAppFragment;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public class SideMenuTest extends BackendTest {

	/** Each item of the side menu opens its screen under its title; "I am in trouble" opens the purchase screen. */
	@Test
	public void eachItemOpensItsScreenAndTitle() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");
		// A LinkedHashMap keeps insertion order, so the items are visited in the same order on
		// every run.
		Map<PageHolder, Class<?>> screens = new LinkedHashMap<>();
		screens.put(PageHolder.MISSING_TREASURES, MissingTreasuresFragment.class);
		screens.put(PageHolder.FOUND_TREASURES, FoundTreasureFragment.class);
		screens.put(PageHolder.INBOX, InboxFragment.class);
		screens.put(PageHolder.SETTINGS, SettingsFragment.class);
		screens.put(PageHolder.MAP, MapFindLostFragment.class);
		screens.put(PageHolder.PROFILE, ProfileFragment.class);
		screens.put(PageHolder.CONTACT_US, HowDoesItWorkFragment.class);
		screens.put(PageHolder.SHARE_UP, ShareAppFragment.class);
		screens.put(PageHolder.MY_TREASURES, MyTreasureFragment.class);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TextView title = (TextView) main.findViewById(R.id.action_bar_title_textView);
		for (Map.Entry<PageHolder, Class<?>> screen : screens.entrySet()) {
			menuItem(main, screen.getKey()).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// After the looper idles, the fragment transaction has run, and the container holds
			// the fragment of the item just clicked.
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container_AM);
			assertEquals(screen.getValue(), shown.getClass());
			// As a user does, the screen is left once it has loaded: some set their title only then.
			awaitLoaded();
			// The expected title is the page's title string upper-cased in the default locale.
			assertEquals(main.getString(screen.getKey().getPageTitle()).toUpperCase(), title.getText().toString());
		}

		menuItem(main, PageHolder.TROUBLE).performClick();
		// Trouble is started for a result; reading bool_extra with a default of false makes a
		// missing extra fail the check.
		ShadowActivity.IntentForResult trouble = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PurchaseActivity.class.getName(), trouble.intent.getComponent().getClassName());
		assertTrue(trouble.intent.getBooleanExtra("bool_extra", false));
		controller.pause().stop().destroy();
	}

	/**
	 * The user moves on before a screen has its answers: from the map and the settings at once, and from the
	 * settings with a private-club code on its way; the answers that come later show nothing.
	 */
	@Test
	public void screensLeftBeforeTheirAnswersCome() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");
		MainActivity main = open(MainActivity.class, null).get();
		// The three clicks run with no idling between them, so the map and settings screens are
		// replaced before their requests answer.
		for (PageHolder page : new PageHolder[] { PageHolder.MAP, PageHolder.SETTINGS, PageHolder.SHARE_UP }) {
			menuItem(main, page).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		awaitLoaded();
		menuItem(main, PageHolder.SETTINGS).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitShown(main, R.id.settingsListView);
		ListView rows = (ListView) main.findViewById(R.id.settingsListView);
		// The loop walks the adapter's items and not the visible children; getView with a null
		// convertView builds a fresh row whose field and button are used directly.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof TitleWithInputRenderable) {
				View codeRow = rows.getAdapter().getView(i, null, rows);
				((EditText) codeRow.findViewById(R.id.inputPassword)).setText("no-such-code");
				codeRow.findViewById(R.id.btn_private_group_code_send).performClick();
			}
		}
		// Settings is left at once; awaitLoaded lets the late answer arrive before the assert
		// checks that the share screen is still shown.
		menuItem(main, PageHolder.SHARE_UP).performClick();
		awaitLoaded();
		assertEquals(ShareAppFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container_AM).getClass());
	}

	/** Back on a screen opens the menu, back again asks to close the app, and OK closes it. */
	@Test
	public void backOpensTheMenuThenAsksAndClosesOnOk() throws Exception {
		signUpUser(uniqueEmail(), "secret-1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The cast expects the ResideMenu to be the decor view's first child, and it fails
		// otherwise.
		ResideMenu menu = (ResideMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
		menuItem(main, PageHolder.MY_TREASURES).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isOpened());

		// The first back opens the menu without finishing; the second asks to close.
		main.onBackPressed();
		assertTrue(menu.isOpened());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The expected text is the popup string formatted with "FINDLOST24".
		assertEquals(main.getString(R.string.popup, "FINDLOST24"), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog).performClick();
		assertTrue(main.isFinishing());
		controller.pause().stop().destroy();
	}

	/** Idles until the SDK has no request in flight and the main looper nothing to run, for a while. */
	private static void awaitLoaded() throws Exception {
		// getDeclaredField throws NoSuchFieldException if ParseRequest has no field of that name.
		// setAccessible lets the read ignore the field's access modifier, and get(null) reads it
		// as a static field.
		Field executor = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
		executor.setAccessible(true);
		final ThreadPoolExecutor network = (ThreadPoolExecutor) executor.get(null);
		// The anonymous Callable can capture only final locals, so the counter it updates lives in
		// a one-element array.
		final int[] quiet = {0};
		awaitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean idle = network.getActiveCount() == 0 && network.getQueue().isEmpty()
						&& shadowOf(Looper.getMainLooper()).isIdle();
				// Any busy poll resets the count, so it takes 20 idle polls in a row; for example
				// idle, idle, busy starts again from 0.
				quiet[0] = idle ? quiet[0] + 1 : 0;
				return quiet[0] >= 20;
			}
		});
	}
}
