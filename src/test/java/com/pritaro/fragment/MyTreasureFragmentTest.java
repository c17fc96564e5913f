package com.pritaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

/** My treasures, the main screen's first page: the user's treasures are listed, and a swiped row deletes its treasure. */
public class MyTreasureFragmentTest extends BackendTest {

	@Test
	public void listsMyTreasuresAndSwipeDeletesOne() throws Exception {
		ParseUser me = signUpUser(uniqueEmail(), "secret-1");
		final String keys = "Keys " + UUID.randomUUID();
		final String bag = "Bag " + UUID.randomUUID();
		final ParseObject lost = newTreasure(me, keys, Status.LOST);
		lost.save();
		newTreasure(me, bag, Status.FOUND).save();

		// The main screen starts with the side menu open; the user picks My treasures in it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		menuItem(controller.get(), PageHolder.MY_TREASURES).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final View list = controller.get().findViewById(R.id.lvStickyList_FMyT);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains(keys) && texts(list).contains(bag);
			}
		});

		// The finger drags the row's surface leftwards, then taps the delete button it uncovers.
		final SwipeLayout row = rowOf(list, keys);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		float x = at[0] + row.getWidth() - 10;
		float y = at[1] + row.getHeight() / 2f;
		touch(controller.get(), MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 10; step++) {
			touch(controller.get(), MotionEvent.ACTION_MOVE, x - step * 40, y);
		}
		touch(controller.get(), MotionEvent.ACTION_UP, x - 400, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, row.findViewById(R.id.tvDelete_IMT).getTranslationX(), 0);
		touch(controller.get(), MotionEvent.ACTION_DOWN, x, y);
		touch(controller.get(), MotionEvent.ACTION_UP, x, y);

		awaitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ParseQuery.getQuery("FLTreasure").get(lost.getObjectId()).getBoolean("isRemoved");
			}
		});
		assertFalse(texts(list).contains(keys));
		assertTrue(texts(list).contains(bag));
		controller.pause().stop().destroy();
	}

	private static View menuItem(MainActivity main, PageHolder page) {
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.layout_left_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getTag() == page) {
				return menu.getChildAt(i);
			}
		}
		return null;
	}

	private static void touch(MainActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The swipe row under the view that shows the title. */
	private static SwipeLayout rowOf(View view, String title) {
		if (view instanceof SwipeLayout && texts(view).contains(title)) {
			return (SwipeLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SwipeLayout row = rowOf(((ViewGroup) view).getChildAt(i), title);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}
}
