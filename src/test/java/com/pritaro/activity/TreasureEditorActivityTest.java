package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * A treasure created and then edited through the editor, as the category picker and My Treasures
 * start it, stored on the local Parse Server.
 */
public class TreasureEditorActivityTest extends BackendTest {

	@Test
	public void createsTreasureOfLeafCategoryThenEditsIt() throws Exception {
		ParseUser user = signUpUser(uniqueEmail(), "secret1");
		String name = "Umbrella " + UUID.randomUUID();

		Intent create = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		create.putExtra("category_id", Category.LITTLE_THING.getCategoryId());
		create.putExtra("extra_fragment", "MyTreasureFragment");
		TreasureEditorActivity editor = Robolectric.buildActivity(TreasureEditorActivity.class, create).setup().get();
		((EditText) editor.findViewById(R.id.name_edit_text)).setText(name);
		((EditText) editor.findViewById(R.id.colors_edit_text)).setText("blue");
		editor.findViewById(R.id.action_bar_action_textView).performClick();
		awaitFinishing(editor);

		ParseObject stored = ParseQuery.getQuery("FLTreasure").whereEqualTo("name", name).getFirst();
		assertEquals(user.getObjectId(), stored.getParseUser("owner").getObjectId());
		assertEquals(Category.LITTLE_THING.getCategoryId(), stored.getInt("category"));
		assertEquals(Category.LITTLE_THING.getCategoryId(), stored.getInt("subCategory"));
		assertEquals(Status.HAVE.getStatusId(), stored.getInt("status"));
		assertEquals("blue", stored.getString("color"));
		assertFalse(stored.getBoolean("isRemoved"));
		// The first treasure ends the tutorial with the sending video.
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(SendVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TreasureEditorActivity", next.getStringExtra("extra_fragment"));

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), TreasureEditorActivity.class);
		edit.putExtra("treasure_id", stored.getObjectId());
		edit.putExtra("extra_fragment", "MyTreasureFragment");
		editor = Robolectric.buildActivity(TreasureEditorActivity.class, edit).setup().get();
		awaitField(editor);
		EditText colors = (EditText) editor.findViewById(R.id.colors_edit_text);
		assertEquals("blue", colors.getText().toString());
		colors.setText("red");
		editor.findViewById(R.id.action_bar_action_textView).performClick();
		awaitFinishing(editor);

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		stored.fetch();
		assertEquals("red", stored.getString("color"));
		assertEquals(name, stored.getString("name"));
	}

	/** Idles the main looper until the save has ended the screen. */
	private static void awaitFinishing(Activity activity) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!activity.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("the editor did not finish");
			}
			Thread.sleep(10);
		}
	}

	/** Idles the main looper until the treasure is loaded and its form built. */
	private static void awaitField(Activity activity) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (activity.findViewById(R.id.colors_edit_text) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new TimeoutException("the treasure was not loaded");
			}
			Thread.sleep(10);
		}
	}
}
