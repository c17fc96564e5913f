package com.pritaro.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.enums.PageHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapFindLostFragmentTest extends BackendTest {

	/** A user who signs in on a new device (so never registered there) opens the map from the menu. */
	@Test
	public void mapOpensFromTheMenuOnANewDevice() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		signUpUser(uniqueEmail(), "secret-1");

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.layout_left_menu);
		View mapItem = null;
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getTag() == PageHolder.MAP) {
				mapItem = menu.getChildAt(i);
			}
		}
		mapItem.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_AM) instanceof MapFindLostFragment);
		assertTrue(main.findViewById(R.id.flMapWrapper_FM).isShown());
	}
}
