/*
 * Shows a grid of the child categories of one category id from the intent and walks down the
 * category tree, restarting itself whenever the picked category has subcategories. Picking a
 * category without subcategories opens TreasureEditorActivity with that category's id. The
 * extra_fragment string is forwarded unchanged at each step, so it reaches the editor from the
 * screen that began the flow. onCreate's order matters: extras are read before the list is loaded,
 * and views are found before the adapter and listeners are attached.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.adapter.CategoryListAdapter;
import com.pritaro.enums.Category;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.view.ExtendedGridView;

import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Same key as BaseActivity's category_id extra, and also used for the extras this screen sends
     * onward.
     */
    public static final String ARG_CATEGORY_ID = "category_id";

    private GridView egvCategories;
    private TextView tvMessage;
    private List<Category> mCategoryList;
    private CategoryListAdapter mCategoryListAdapter;
    private boolean mRegistration;
    private String mFromFragment;
    private int mCategoryId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        checkExtras();
        initVariables();
        findUI();
        initUIDependsOnExtra();
        initAdapter();
        initListeners();
        setUpActionBar();
    }

    @Override
    public int getContainerId() {
        // This screen has no fragment container.
        return 0;
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBar();
    }

    private void checkExtras() {
        Intent intent = getIntent();
        // bool_extra marks the registration flow, whose only effect here is showing tvMessage.
        mRegistration = intent.getBooleanExtra("bool_extra", false);
        mFromFragment = intent.getStringExtra("extra_fragment");
        // A missing id defaults to 0, which initVariables passes to getCategoryListByParent as the
        // parent.
        mCategoryId = intent.getIntExtra(ARG_CATEGORY_ID, 0);
    }

    private void initUIDependsOnExtra() {
        if(mRegistration){
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    private void  setActionBar() {
        // The title is chosen by comparing the id with ANIMAL and VEHICLE; any other id, including
        // the default 0, gets the generic category title.
        if(Category.ANIMAL.getCategoryId() == mCategoryId) {
            setActionBarTitle(getString(R.string.animals_caps));
        } else if(Category.VEHICLE.getCategoryId() == mCategoryId) {
            setActionBarTitle(getString(R.string.vehicles_caps));
        } else {
            setActionBarTitle(getString(R.string.title_activity_category));
        }

        setActionButtonVisible(false);
        setActionBarBackButtonEnable(true);
        setActionBarMenuButtonListener(this);
        // The menu image acts as the back button here, and onClick routes its clicks to
        // onBackPressed.
        ivMenu.setClickable(true);
        Log.d("loglog", "" + ivMenu.isClickable());
    }

    private void findUI() {
        // The view is an ExtendedGridView but is stored as a plain GridView.
        egvCategories = (ExtendedGridView) findViewById(R.id.egvCategories_AC);
        tvMessage = (TextView) findViewById(R.id.tvMessage_AC);
    }

    private void initVariables(){
        mCategoryList = Category.getCategoryListByParent(mCategoryId);
    }

    private void initAdapter(){
        mCategoryListAdapter = new CategoryListAdapter(mCategoryList);
        egvCategories.setAdapter(mCategoryListAdapter);
    }

    private void initListeners(){
        egvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = (Category) mCategoryListAdapter.getItem(position);
                // Example: picking a category that has children reopens this screen one level
                // deeper, while picking a leaf opens the editor. Both paths send the picked id and
                // extra_fragment.
                if(Category.hasSubCategories(category)) {
                    Intent intent = new Intent(CategoryActivity.this, CategoryActivity.class);
                    intent.putExtra(ARG_CATEGORY_ID, category.getCategoryId());
                    intent.putExtra("extra_fragment", mFromFragment);
                    startActivity(intent);
                    openActivityWithAnimation();
                } else {
                    Intent intent = new Intent(CategoryActivity.this, TreasureEditorActivity.class);
                    intent.putExtra(ARG_CATEGORY_ID, category.getCategoryId());
                    intent.putExtra("extra_fragment", mFromFragment);
                    startActivity(intent);
                    openActivityWithAnimation();
                }
            }
        });
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }

    private void finishActivityWithAnimation() {
        ActivityAnimationHelper.finishActivityWithAnimation(this);
    }

    @Override
    public void onClick(View v) {
        // The menu image is the only view whose listener is this, so any click here means back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the closing animation is applied after
        // it.
        super.onBackPressed();
        finishActivityWithAnimation();
    }
}
