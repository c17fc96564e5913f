package com.pritaro.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadow.api.Shadow;

/**
 * Installs HomeScreen as the AppWidgetManager shadow for every test here.
 */
@Config(shadows = IconWidgetTest.HomeScreen.class)
public class IconWidgetTest extends BackendTest {

	/**
	 * Robolectric's widget manager applies updates by widget id only; this home screen also applies a provider-wide
	 * update to each of the provider's widgets, as a launcher does.
	 */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider with no placed widgets updates nothing.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/** The unread count the app's widget shows, or null when hidden. */
		public static String count() {
			ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
			int[] ids = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).getAppWidgetIds(
					new ComponentName(RuntimeEnvironment.getApplication(), IconWidget.class));
			// Reads only the first placed widget. It fails if none has been created.
			TextView count = (TextView) widgets.getViewFor(ids[0]).findViewById(R.id.widget_textView_messages);
			return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
		}
	}

	/**
	 * A widget put on the home screen, updated by the launcher, shows no count until the app sends one; a tap opens
	 * the launch screen. (The counts it shows are in BadgesTest.)
	 */
	@Test
	public void aTapOpensTheLaunchScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(IconWidget.class, R.layout.widget_layout);
		// The update broadcast carries the new id, as a launcher sends once a widget is placed.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, IconWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		// Lets the receiver run before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, HomeScreen.count());

		// The tap goes through the click set on the widget's layout, which must start
		// LaunchActivity.
		widgets.getViewFor(id).findViewById(R.id.widget_image_relative_layout).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
	}
}
