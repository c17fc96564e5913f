/*
 * Drives CategoryActivity as MainActivity would, with an origin in `extra_fragment` and the
 * all-categories id. It compares each grid's adapter contents with
 * `Category.getCategoryListByParent` for that level. Tapping VEHICLE must restart CategoryActivity
 * one level down. Tapping the CAR leaf there must open TreasureEditorActivity, still carrying the
 * original `extra_fragment`. `adapterItems` copies the adapter into a list so both checks can use
 * List equality, which compares element by element in order.
 */
package com.pritaro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.pritaro.BackendTest;
import com.pritaro.R;
import com.pritaro.enums.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The category picker as MainActivity opens it: a parent goes one level down, a leaf opens the
 * editor, and the origin travels along.
 */
public class CategoryActivityTest extends BackendTest {

	@Test
	public void parentOpensItsChildrenAndLeafOpensEditor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
		intent.putExtra("extra_fragment", "MissingTreasuresFragment");
		intent.putExtra("category_id", Category.ALL_CATEGORY_ID);
		CategoryActivity top = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
		GridView grid = (GridView) top.findViewById(R.id.egvCategories_AC);
		assertEquals(Category.getCategoryListByParent(Category.ALL_CATEGORY_ID), adapterItems(grid));

		// The position comes from the expected list; the equality check just above guarantees the
		// adapter has the same order. A null view is enough for the click listener here.
		grid.performItemClick(null, Category.getCategoryListByParent(Category.ALL_CATEGORY_ID).indexOf(Category.VEHICLE), 0);
		Intent down = shadowOf(top).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), down.getComponent().getClassName());
		// The default -1 matches no category id, so a missing extra fails the assertion.
		assertEquals(Category.VEHICLE.getCategoryId(), down.getIntExtra("category_id", -1));

		CategoryActivity vehicles = Robolectric.buildActivity(CategoryActivity.class, down).setup().get();
		grid = (GridView) vehicles.findViewById(R.id.egvCategories_AC);
		assertEquals(Category.getCategoryListByParent(Category.VEHICLE_CATEGORY_ID), adapterItems(grid));
		grid.performItemClick(null, adapterItems(grid).indexOf(Category.CAR), 0);
		Intent editor = shadowOf(vehicles).getNextStartedActivity();
		assertEquals(TreasureEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(Category.CAR.getCategoryId(), editor.getIntExtra("category_id", -1));
		// The origin must survive two hops: into the child picker and then into the editor.
		assertEquals("MissingTreasuresFragment", editor.getStringExtra("extra_fragment"));
	}

	private static List<Object> adapterItems(GridView grid) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add(grid.getAdapter().getItem(i));
		}
		return items;
	}
}
