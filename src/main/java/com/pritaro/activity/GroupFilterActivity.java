/*
 * Hosts GroupFilterFragment in R.id.wrapper_fragment below a toolbar titled with the clubs string,
 * whose menu image acts as a close button. finish is overridden so that any close going through
 * finish plays the bottom-out animation. createIntent builds the launching intent, carrying the
 * currently selected group id under KEY_SELECTED_GROUP_ID.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritaro.R;
import com.pritaro.fragment.GroupFilterFragment;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.FragmentReplacer;

public final class GroupFilterActivity extends BaseActivity  implements View.OnClickListener  {
    public static final String KEY_SELECTED_GROUP_ID = "key-selected-group-id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_filter);
        setUpActionBar();
        initListeners();
        // Runs after setContentView so the container view already exists.
        FragmentReplacer.replace(this, GroupFilterFragment.newInstance());
    }

    @Override
    public int getContainerId() {
        return R.id.wrapper_fragment;
    }

    private final void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.clubs));
        setActionBarMenuButtonListener(this);
        setActionBarBackButtonEnable(true);
    }

    private void initListeners() {
        // Clicks on the action text also reach onClick, which acts only on the menu image id.
        setActionBarActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_menu_imageView :
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is applied after super.finish, which covers both the toolbar close and
        // other paths that call finish.
        ActivityAnimationHelper.finishActivityWithBottomOutAnimation(this);
    }

    public static Intent createIntent(Context context, String selectedGroupId) {
        Intent intent = new Intent(context, GroupFilterActivity.class);
        intent.putExtra(KEY_SELECTED_GROUP_ID, selectedGroupId);
        return intent;
    }
}
