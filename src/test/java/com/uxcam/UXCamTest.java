/*
 * Robolectric tests that start the SDK from an activity's onCreate and check three things. A
 * refused key must reach the verification listeners and switch off video upload and heatmaps. A
 * tap on the activity's window must be recorded as a gesture on the timeline's current screen. The
 * session start time must survive a switch between activities and be cleared once none remains.
 * resetSdk runs before each test and clears singletons and static collections, so no test sees
 * state from an earlier test.
 */
package com.uxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.uxcam.activity.ActivityDataTracker;
import com.uxcam.activity.ActivityLifecycleTracker;
import com.uxcam.activity.WindowCallbackWrapper;
import com.uxcam.timeline.Screen;
import com.uxcam.timeline.Timeline;
import com.uxcam.video.screen.ScreenTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The SDK as the app starts it: startWithKey from an activity's onCreate, against the verification stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UXCamTest {

    /** Starts the SDK the way the app's BaseActivity does. */
    public static class KeyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The key literal is the text that theKeyIsRefusedAndListenersAreTold expects to find
            // in the refusal message.
            UXCam.startWithKey("YOUR_UXCAM_KEY");
        }
    }

    /**
     * A second activity class, so the session test can open two distinct screens that both start
     * the SDK.
     */
    public static class OtherActivity extends KeyActivity {
    }

    @Before
    public void resetSdk() throws Exception {
        // Each test has a new Application, so the tracker must register again.
        for (Class<?> type : new Class<?>[] {ActivityLifecycleTracker.class, SessionManager.class}) {
            // getDeclaredField throws NoSuchFieldException if either class stops holding a static
            // field named instance, so every test would fail in this setup step.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // These statics also outlive a test; without clearing them, the session test could begin
        // with a start time or tracked activities left over from an earlier test.
        UXCam.sessionStartTime = null;
        ScreenTracker.activities.clear();
    }

    @Test
    public void theKeyIsRefusedAndListenersAreTold() throws Exception {
        // The callback may arrive off the test thread; the latch lets await wait for it, and the
        // one-slot array carries the text out, because the anonymous class can only capture
        // effectively final locals.
        final CountDownLatch refused = new CountDownLatch(1);
        final String[] message = new String[1];
        SessionManager.getInstance().verificationListeners.add(new UXCam.OnVerificationListener() {
            @Override
            public void onVerificationFailed(String text) {
                message[0] = text;
                refused.countDown();
            }
        });

        // setup runs create, start and resume, so onCreate has already called startWithKey when
        // this returns.
        Robolectric.buildActivity(KeyActivity.class).setup();
        await(refused);

        assertTrue(message[0], message[0].contains("YOUR_UXCAM_KEY"));
        assertEquals(1, SessionManager.getInstance().state);
        assertFalse(SessionManager.getInstance().verificationPending);
        assertFalse(com.uxcam.datamodel.Config.shouldUploadVideo);
        assertFalse(com.uxcam.datamodel.Config.heatmapEnabled);
    }

    @Test
    public void touchesReachTheActivityDataTracker() {
        Activity activity = Robolectric.buildActivity(KeyActivity.class).setup().get();
        // The SDK replaces the window callback with its wrapper, which is how touches reach the
        // data tracker checked next.
        assertTrue(activity.getWindow().getCallback() instanceof WindowCallbackWrapper);
        assertSame(activity, SessionManager.getActivityDataTracker().activity);

        long t = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        // Down and up at the same point (40, 60), 50 ms apart with no move between, which the next
        // assertions expect to be recorded as a single tap at x = 40.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 60, 0));
        // Advances the main looper's clock by one second, so work the SDK posted for the gesture
        // runs before the timeline is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Screen screen = Timeline.getInstance().currentScreen;
        assertEquals("KeyActivity", screen.name);
        assertEquals(1, screen.gestures.size());
        assertEquals("tap", screen.gestures.get(0).type);
        assertEquals(40f, screen.gestures.get(0).x, 0.01f);
    }

    @Test
    public void theSessionEndsOnlyWhenNoActivityIsLeft() throws Exception {
        // The first activity is paused before the second is created and stopped after it, in the
        // order Android uses when one activity starts another.
        ActivityController<KeyActivity> first = Robolectric.buildActivity(KeyActivity.class).setup();
        first.pause();
        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();
        first.stop();
        // sleep passes real time, not the looper's clock, so any end-of-session work timed on
        // another thread has had 2.5 s to act before the check.
        Thread.sleep(2500);
        assertNotNull("switching activities keeps the session", UXCam.getSessionStartTime());

        second.pause();
        // Both activities are paused by now, and the count is expected to be zero even though
        // neither has been stopped or destroyed.
        assertEquals(0, ActivityDataTracker.activityCount);
        Thread.sleep(2500);
        assertNull(UXCam.getSessionStartTime());
    }

    private static void await(CountDownLatch latch) throws Exception {
        // Each pass idles the main looper, so main-thread posts run, then waits 10 ms on the latch
        // for other threads; after 30 s without a countdown it gives up with TimeoutException.
        long end = System.currentTimeMillis() + 30000;
        while (latch.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new TimeoutException("no callback in 30 s");
            }
            latch.await(10, TimeUnit.MILLISECONDS);
        }
    }
}
