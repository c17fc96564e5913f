/*
 * Checks the unread counts from server data on three places at once: the menu rows, the launcher
 * badge and a home screen widget. Setup saves two unread FLMessage rows sent to and from one user,
 * plus one FOUND treasure flagged `waitingForBuy`. The test then opens MainActivity via
 * LaunchActivity and waits for the menu counts. Afterwards it marks the messages read and pauses
 * the screen. It finds the BadgeService start among the started services and runs it by hand,
 * since Robolectric does not run started services. Finally it waits for the widget count to clear.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.badge.BadgeService;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;
import com.pritaro.widget.IconWidget;
import com.pritaro.widget.IconWidgetTest;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The widget's shown count is read back through this shadow as `HomeScreen.count()`.
 */
@Config(shadows = IconWidgetTest.HomeScreen.class)
public class BadgesTest extends BackendTest {

	/**
	 * Two unread messages and a treasure handed over to the user show on the open menu, the launcher badge and the
	 * widget; once they are read elsewhere, leaving the screen clears the badge and the widget's count.
	 */
	@Test
	public void unreadMessagesAndAWaitingTreasureAreCounted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A widget must exist before the screen opens, or there is nothing for the count to be
		// pushed to.
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(IconWidget.class, R.layout.widget_layout);
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		ParseObject[] messages = {unreadMessageTo(me), unreadMessageTo(me)};
		ParseObject treasure = newTreasure(me, "Umbrella " + uniqueEmail(), Status.FOUND);
		// The flag is set after `newTreasure` has returned, so a second save is needed to store
		// it.
		treasure.put("waitingForBuy", true);
		treasure.save();

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The test relies on the launch screen moving a signed-in user straight on to
		// MainActivity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(launch)).setup();
		MainActivity main = controller.get();
		// The menu button toggles, so it is clicked only when the menu is closed; clicking an open
		// menu would hide the counts.
		if (!((ResideMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0)).isOpened()) {
			main.findViewById(R.id.action_bar_menu_imageView).performClick();
		}
		final TextView inbox = (TextView) menuItem(main, PageHolder.INBOX).findViewById(R.id.tv_count);
		final TextView treasures = (TextView) menuItem(main, PageHolder.MY_TREASURES).findViewById(R.id.tv_count);
		// The counts arrive asynchronously, so the test waits until both count views are actually
		// shown.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return inbox.isShown() && treasures.isShown();
			}
		});
		assertEquals("2", inbox.getText().toString());
		assertEquals("1", treasures.getText().toString());
		// The menu shows 2 messages and 1 treasure, but the badge and widget both show 2, so only
		// unread messages feed them.
		assertEquals(2, ShortcutBadger.with(app).getCount());
		assertEquals("2", IconWidgetTest.HomeScreen.count());

		// Marked read on the server, so the next count query finds zero.
		for (ParseObject message : messages) {
			message.put("isUnread", false);
			message.save();
		}
		controller.pause();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services may have started first and are skipped; if BadgeService never starts, the
		// queue runs dry and `started` becomes null, failing the test.
		while (!started.getComponent().getClassName().equals(BadgeService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// Flags 0 and start id 1 mimic one ordinary start.
		Robolectric.buildService(BadgeService.class, started).create().startCommand(0, 1);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A null count means the widget shows no number at all, not "0".
				return IconWidgetTest.HomeScreen.count() == null;
			}
		});
		assertEquals(0, ShortcutBadger.with(app).getCount());
		controller.stop().destroy();
	}

	/**
	 * Sender and recipient are the same user, so no second account is needed.
	 */
	private static ParseObject unreadMessageTo(ParseUser user) throws Exception {
		ParseObject message = new ParseObject("FLMessage");
		message.put("toUser", user);
		message.put("fromUser", user);
		message.put("text", "Seen your umbrella");
		message.put("isUnread", true);
		message.save();
		return message;
	}
}
