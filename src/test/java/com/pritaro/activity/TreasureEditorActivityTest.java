/*
 * Drives the treasure editor activity under Robolectric against the backend that BackendTest
 * provides, and checks both the stored row and what the screen shows. The first test creates a
 * treasure through the form and reads the row back by its unique name. It then reopens the editor
 * with that row's id and changes the colour. The second test answers the editor's photo pick with
 * a real image file. The private helpers idle the shared main looper before they read any view, so
 * layout and click handlers have already run.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.PetColor;
import com.pritaro.enums.Status;
import com.pritaro.model.Treasure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * A treasure created and then edited through the editor, as the category picker and My Treasures
 * start it, stored on the local Parse Server; the chosen colour cells show chosen.
 */
public class TreasureEditorActivityTest extends BackendTest {

	@Test
	public void createsTreasureOfLeafCategoryThenEditsIt() throws Exception {
		ParseUser user = signUpUser(uniqueEmail(), "secret1");
		// A random suffix makes the name unique, so the query by name below finds this run's
		// treasure even when the backend holds other rows.
		String name = "Umbrella " + UUID.randomUUID();

		Intent create = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		// A category id and no treasure id make the editor start a blank treasure. LITTLE_THING is
		// a leaf category, which matters for the category checks below.
		create.putExtra("category_id", Category.LITTLE_THING.getCategoryId());
		create.putExtra("extra_fragment", "MyTreasureFragment");
		// setup() carries the activity through create, start and resume, so the form's views exist
		// before they are looked up.
		TreasureEditorActivity editor = Robolectric.buildActivity(TreasureEditorActivity.class, create).setup().get();
		((EditText) editor.findViewById(R.id.name_edit_text)).setText(name);
		GridView colors = colorGrid(editor);
		// Grid positions are PetColor ordinals, so the cells run in enum order.
		tapCell(colors, PetColor.BLACK.ordinal());
		assertTrue(isChosen(colors, PetColor.BLACK.ordinal()));
		// The action-bar text view saves. The save runs asynchronously, so the test waits for the
		// activity to finish before it queries.
		editor.findViewById(R.id.action_bar_action_textView).performClick();
		awaitFinishing(editor);

		// getFirst throws when no row matches, so a save that never reached the backend fails the
		// test here.
		ParseObject stored = ParseQuery.getQuery("FLTreasure").whereEqualTo("name", name).getFirst();
		// The new treasure's owner must be the user signed up at the start.
		assertEquals(user.getObjectId(), stored.getParseUser("owner").getObjectId());
		// For a leaf category, category and subCategory both hold the same id.
		assertEquals(Category.LITTLE_THING.getCategoryId(), stored.getInt("category"));
		assertEquals(Category.LITTLE_THING.getCategoryId(), stored.getInt("subCategory"));
		assertEquals(Status.HAVE.getStatusId(), stored.getInt("status"));
		// The colours are read back through the Treasure model as a list of ordinals, here only
		// BLACK's.
		assertEquals(Arrays.asList(PetColor.BLACK.ordinal()), new Treasure(stored).getColorsIndexesList());
		assertFalse(stored.getBoolean("isRemoved"));
		// The first treasure ends the tutorial with the sending video.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(SendVideoActivity.class.getName(), next.getComponent().getClassName());
		// The video screen is told which screen started it.
		assertEquals("TreasureEditorActivity", next.getStringExtra("extra_fragment"));

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		// This time only a treasure id is passed, so the editor loads the stored row instead of
		// starting blank.
		edit.putExtra("treasure_id", stored.getObjectId());
		edit.putExtra("extra_fragment", "MyTreasureFragment");
		final TreasureEditorActivity loading = Robolectric.buildActivity(TreasureEditorActivity.class, edit).setup().get();
		// The form appears only after the stored treasure has loaded, so the test waits until the
		// name field exists.
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loading.findViewById(R.id.name_edit_text) != null;
			}
		});
		// loading is final because the anonymous Callable reads it; editor takes it over for the
		// rest of the test.
		editor = loading;
		// The stored colour shows chosen; a tap on it takes it off, and another is chosen.
		colors = colorGrid(editor);
		assertTrue(isChosen(colors, PetColor.BLACK.ordinal()));
		assertFalse(isChosen(colors, PetColor.WHITE.ordinal()));
		tapCell(colors, PetColor.BLACK.ordinal());
		tapCell(colors, PetColor.WHITE.ordinal());
		assertFalse(isChosen(colors, PetColor.BLACK.ordinal()));
		assertTrue(isChosen(colors, PetColor.WHITE.ordinal()));
		editor.findViewById(R.id.action_bar_action_textView).performClick();
		awaitFinishing(editor);

		// The edit hands RESULT_OK back to the screen that started the editor.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// fetch reloads the row from the backend, so the checks below see the saved edit and not
		// the local copy.
		stored.fetch();
		assertEquals(Arrays.asList(PetColor.WHITE.ordinal()), new Treasure(stored).getColorsIndexesList());
		// The name was not touched in the second session, and it survives the edit.
		assertEquals(name, stored.getString("name"));
	}

	/** A photo picked from the gallery for the shown empty page takes that page's place. */
	@Test
	public void pickedPhotoShowsOnThePage() throws Exception {
		signUpUser(uniqueEmail(), "secret1");
		Intent create = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		create.putExtra("category_id", Category.LITTLE_THING.getCategoryId());
		TreasureEditorActivity editor = open(TreasureEditorActivity.class, create).get();
		// A new treasure starts with a single empty photo page, and the wait ends once the pager
		// has laid it out.
		final ViewPager pager = (ViewPager) editor.findViewById(R.id.vpViewPager_ATE);
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() == 1;
			}
		});
		pager.getChildAt(0).performClick();
		// Tapping the empty page opens a chooser dialog. Item 1 is the choice that starts the
		// gallery pick for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File photo = new File(editor.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 40 by 30 PNG is written, so a decoded bitmap with this width can be told apart
		// from the page's placeholder image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The intent that the editor started for a result is answered the way a gallery would
		// answer, with the file's Uri as data.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Idling runs whatever the result handler posted to the main thread before the pages are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();

		boolean shown = false;
		// Every page is scanned because the pager may have rebuilt its children, and the photo
		// need not sit at index 0.
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable page = ((ImageView) pager.getChildAt(i)).getDrawable();
			shown |= page instanceof BitmapDrawable && ((BitmapDrawable) page).getBitmap().getWidth() == 40;
		}
		assertTrue(shown);
	}

	/** The grid of the form's "Colours" row, laid out. */
	private static GridView colorGrid(Activity editor) {
		// Idling 100 ms of looper time lets the form lay out its rows before the Colours row is
		// found by its label string.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (GridView) rowLabelled(editor, R.id.llFieldsContainer_ATE, R.string.colors).findViewById(R.id.valueGridView);
	}

	/** Taps the grid's cell as a finger does, then lets the grid lay out again. */
	private static void tapCell(GridView grid, int position) {
		// The cell is taken as child index position, with the position doubling as item id. This
		// matches the adapter position only while the grid's first cell is its first child, with
		// no scrolling.
		grid.performItemClick(grid.getChildAt(position), position, position);
		grid.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static boolean isChosen(GridView grid, int position) {
		// A cell counts as chosen when its image view is in the selected state.
		return grid.getChildAt(position).findViewById(R.id.valueImageView).isSelected();
	}

	/** Idles the main looper until the save has ended the screen. */
	private static void awaitFinishing(final Activity activity) throws Exception {
		awaitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}
}
