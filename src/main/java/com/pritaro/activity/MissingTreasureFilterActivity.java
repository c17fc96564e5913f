/*
 * Lets the user choose one sort order and a set of treasure types to show, then hands the choice
 * back to the calling activity. The list mixes String section headers with ScannerCategory items:
 * a sorting header, the sort options, a show header, then the show options. Their selected state
 * starts from SharedPreferences. Taps toggle selection on the items and their check icons. Calling
 * finish, whether from the Done button or otherwise, stores both choices and returns the sort item
 * as the result.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritaro.R;
import com.pritaro.adapter.MissingTreasureFilterAdapter;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.global.SharedPreferences;
import com.pritaro.utils.ActivityAnimationHelper;

import java.util.ArrayList;
import java.util.List;

public final class MissingTreasureFilterActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, View.OnClickListener {

  private ListView mFilterView;
  private MissingTreasureFilterAdapter mFilterAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_missing_treasures);
    setUpActionBar();
    initListeners();
    // The ListView must be found here before initAdapter attaches the adapter to it.
    initViews();
    initAdapter();
  }

  @Override public int getContainerId() {

    return 0;
  }

  private void setUpActionBar() {
    initActionBar();
    setActionBarTitle(getString(R.string.filter));
    setActionButtonTitle(getString(R.string.menu_done));
    setMenuBtnVisibility(false);
  }

  private void initListeners() {
    setActionBarActionListener(this);
  }

  private void initViews() {
    mFilterView = (ListView) findViewById(R.id.lvFilterMissingTreasure);
  }

  private void initAdapter() {
    // Element order decides the layout: each header String sits directly above its section's
    // categories.
    List<Object> contentList = new ArrayList<>();
    contentList.add(getString(R.string.filter_section_sorting));
    contentList.addAll(ScannerCategory.getSortList());
    contentList.add(getString(R.string.filter_section_show));
    contentList.addAll(getShowList());
    mFilterAdapter = new MissingTreasureFilterAdapter(MissingTreasureFilterActivity.this, contentList);
    mFilterView.setAdapter(mFilterAdapter);
    mFilterView.setOnItemClickListener(this);
  }

  private List<ScannerCategory> getShowList() {
    List<ScannerCategory> selectedItems = SharedPreferences.getShowTypeList();
    List<ScannerCategory> availableItems = ScannerCategory.getShowList();
    // with nothing stored yet every item counts as selected
    for (ScannerCategory item : availableItems) {
      // For example, with two stored types only those two are marked; with an empty stored list,
      // every available type is marked.
      item.setSelected(selectedItems.size() > 0 ? selectedItems.contains(item) : true);
    }
    return availableItems;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Object listItem = mFilterAdapter.getItem(position);
    if (listItem instanceof String) {
      // Section headers are Strings and ignore taps.
      return;
    }
    // Tapping an already chosen single-select item does nothing, so the sort section always keeps
    // one choice.
    if (!((ScannerCategory) listItem).isMultiSelectable() && ((ScannerCategory) listItem).isSelected()) {
      return;
    }
    if (!((ScannerCategory) listItem).isMultiSelectable()) {
      // The adapter updates the single-select group first; the setSelected call below then marks
      // the tapped item.
      mFilterAdapter.updateSingleSelectItem(position);
    }
    ((ScannerCategory) listItem).setSelected(!((ScannerCategory) listItem).isSelected());
    ImageView imageViewCheck = (ImageView) view.findViewById(R.id.scanner_item_check_imageView);
    // The row's check icon is flipped directly, without refreshing the adapter, so it must stay in
    // step with the item's new state.
    imageViewCheck.setSelected(!imageViewCheck.isSelected());
  }

  @Override public void onClick(View v) {

    switch (v.getId()) {
      case R.id.action_bar_action_textView: {
        finish();
      }
      break;
    }

  }

  @Override public void finish() {
    // Selections are written before the result is built, so the next screen reading
    // SharedPreferences sees the same choice as the result extra.
    storeSelections();
    Intent returnIntent = new Intent();
    // The cast means the sort item must implement Parcelable at runtime, or this throws.
    returnIntent.putExtra("sort_by_item", (Parcelable) mFilterAdapter.getSortByItem());
    setResult(RESULT_OK, returnIntent);
    super.finish();
    // Runs after super.finish so the bottom-out animation replaces the default exit transition.
    ActivityAnimationHelper.finishActivityWithBottomOutAnimation(this);
  }

  private void storeSelections() {
    SharedPreferences.setShowTypeList(mFilterAdapter.getSelectedShowItems());
    SharedPreferences.setTreasureSortBy(mFilterAdapter.getSortByItem());
  }
}
