/*
 * Resolves the app's launcher entry through the package manager, builds that activity under
 * Robolectric, renders it to a PNG and checks its three controls. It then clicks through to
 * registration, answers the privacy policy request itself, and builds MainActivity from the intent
 * that follows. `draw` is shared by both screens: it forces a fixed 1080×1920 layout on the decor
 * view and writes the pixels into `target`. The test relies on the BackendTest helpers for unique
 * addresses and for reading the next started intent.
 */
package com.pritaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritaro.activity.MainActivity;
import com.pritaro.activity.RegisterActivity;
import com.pritaro.fragment.SettingsFragment;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, doing the host's part of a device: the Application has started; the manifest's launcher entry names
 * the first screen, which is launched and drawn to target/launch-screen.png. A new user then registers from it
 * against the local server and reaches the main screen with its menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends BackendTest {

	@Test
	public void launchesAndANewUserRegistersIntoTheMainScreen() throws Exception {
		// `setPackage` limits resolution to this app's own manifest, so only its launcher entry
		// can match.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// With no matching launcher entry this returns null and the next line fails with a
		// NullPointerException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// Making the intent explicit gives the built activity the same intent a home screen would
		// send it.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// `asSubclass` throws ClassCastException if the resolved class is not an Activity; `setup`
		// runs the lifecycle through resume and makes it visible.
		Activity launch = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		// The screen is drawn before the assertions, so the picture exists even when one of them
		// fails.
		System.out.println("Launch screen drawn to " + draw(launch, "launch-screen.png"));

		assertEquals("com.pritaro.activity.LaunchActivity", info.activityInfo.name);
		// `isShown` is true only if the view and all its ancestors are visible and attached to the
		// window.
		assertTrue(launch.findViewById(R.id.sliderLayout).isShown());
		assertTrue(launch.findViewById(R.id.signinButton).isShown());
		assertTrue(launch.findViewById(R.id.registrationButton).isShown());

		launch.findViewById(R.id.registrationButton).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(launch).getNextStartedActivity()).setup().get();
		((EditText) register.findViewById(R.id.etFirstName_AR)).setText("Ann");
		((EditText) register.findViewById(R.id.etLastName_AR)).setText("Smith");
		((EditText) register.findViewById(R.id.etEmail_AR)).setText(uniqueEmail());
		((EditText) register.findViewById(R.id.etPassword_AR)).setText("secret-1");
		// Registering first asks for the privacy policy through a for-result start, so no account
		// request is made yet.
		register.findViewById(R.id.tvRegister_AR).performClick();
		// The privacy policy screen answers accepted, echoing the extras it was given.
		ShadowActivity.IntentForResult policy = shadowOf(register).getNextStartedActivityForResult();
		// Cleared so that the next started intent read afterwards is the one the accepted result
		// triggers, not the policy screen.
		shadowOf(register).clearNextStartedActivities();
		// RESULT_OK with the request's own extras copied back stands in for the user accepting.
		shadowOf(register).receiveResult(policy.intent, Activity.RESULT_OK, new Intent().putExtras(policy.intent));

		Intent next = nextStarted(register);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs work posted to the main looper during setup, such as fragment transactions and menu
		// building.
		shadowOf(Looper.getMainLooper()).idle();
		// The decor view's first child must be the ResideMenu wrapper, not the activity's own
		// layout.
		View root = ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
		assertTrue(root instanceof ResideMenu);
		assertTrue(((ViewGroup) main.findViewById(R.id.layout_left_menu)).getChildCount() > 0);
		// A register start opens the settings first.
		assertEquals(SettingsFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container_AM).getClass());
		System.out.println("Main screen drawn to " + draw(main, "main-screen.png"));
	}

	/**
	 * Measure and layout must come before `draw`; an unlaid-out view has zero size and would paint
	 * nothing.
	 */
	private static File draw(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Resolved against the working directory; if `target` does not exist, FileOutputStream
		// throws FileNotFoundException.
		File png = new File("target", name).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// The stream is closed even if compression throws.
		try {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return png;
	}

}
