package com.pritaro.fragment.message;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.pritaro.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a user does on the screens that write a message (send, private, reply), for their tests. */
public final class MessageScreens {

	/** Sets the place: the set-location screen, opened from the text or the map, hands the point back. */
	public static void setPlace(Activity screen, LatLng point) {
		// The set-location screen is opened from the text or from the wrapper over the map,
		// whichever the screen shows.
		View text = screen.findViewById(R.id.tvSetLocation_IPeM);
		(text.isShown() ? text : screen.findViewById(R.id.vFragmentClickWrapper_IPeM)).performClick();
		// The result answers the intent the click started; the point goes back under
		// "lat_lng_object".
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("lat_lng_object", point));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a gallery picture whose provider row gives this file path, or none (a cloud-backed entry). */
	public static void pickPicture(Activity screen, final String path) {
		// Each path gets its own content URI, so the cursor set for an earlier pick does not
		// answer a later one; a null path maps to 0.
		Uri picture = Uri.parse("content://com.google.android.apps.photos.contentprovider/" + (path == null ? 0 : path.hashCode()));
		shadowOf(screen.getContentResolver()).setCursor(picture, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				// Only the DATA column is found, at index 0; any other column gives -1.
				return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1;
			}

			@Override
			public boolean moveToFirst() {
				// One row only, whose every column holds the path, which may be null.
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		});
		View text = screen.findViewById(R.id.tvTakePhoto_IPiM);
		(text.isShown() ? text : screen.findViewById(R.id.ivBigImage_IPeM)).performClick();
		// Item 1 of the picture prompt is the gallery; item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picture));
	}

	/** A picture file as the gallery keeps it; returns its path. */
	public static String pictureFile() throws IOException {
		File picture = File.createTempFile("picture", ".png");
		writePicture(picture);
		return picture.getPath();
	}

	private static void writePicture(File picture) throws IOException {
		FileOutputStream out = new FileOutputStream(picture);
		// An 8 x 8 PNG; PNG is lossless, so the quality of 100 is ignored.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Opens the camera from the picture prompt; it takes a photo or is cancelled. The screen pauses meanwhile. */
	public static void camera(ActivityController<? extends Activity> controller, boolean take) throws IOException {
		// Without a resolving activity, ACTION_IMAGE_CAPTURE would find no camera on the package
		// manager.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		Activity screen = controller.get();
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		View text = screen.findViewById(R.id.tvTakePhoto_IPiM);
		(text.isShown() ? text : screen.findViewById(R.id.ivBigImage_IPeM)).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shot = shadowOf(screen).getNextStartedActivity();
		// The screen pauses while the camera is in front, and gets its result before resuming, as
		// on a device.
		controller.pause();
		if (take) {
			// The photo is written where EXTRA_OUTPUT points; a cancelled camera writes nothing.
			writePicture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		}
		// The result carries no data; the photo is known only by the EXTRA_OUTPUT file.
		shadowOf(screen).receiveResult(shot, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		controller.resume();
	}

	/** The file that the picture the screen shows was read from. */
	public static String shownPicture(Activity screen) {
		// Robolectric's shadow bitmap keeps the path the bitmap was decoded from.
		return shadowOf(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivBigImage_IPeM)).getDrawable())
				.getBitmap()).getCreatedFromPath();
	}

	/** Rotates the device; the map view of the screen it left is destroyed, so it hands over no map. */
	public static <T extends Activity> T rotate(ActivityController<T> controller) {
		// The map view of the screen being left is kept, to be checked after the recreate.
		MapView left = (MapView) controller.get().findViewById(R.id.mvMap_IPeM);
		controller.recreate();
		assertNull(map(left));
		return controller.get();
	}

	/** The map that the screen's message map view shows. */
	public static GoogleMap map(Activity screen) {
		return map((MapView) screen.findViewById(R.id.mvMap_IPeM));
	}

	private static GoogleMap map(MapView view) {
		// A one-element array lets the anonymous callback hand the map out.
		final GoogleMap[] map = new GoogleMap[1];
		view.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// Runs the callback if it was queued; the result stays null if no map arrives.
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}
}
