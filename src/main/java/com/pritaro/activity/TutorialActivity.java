/*
 * Shows one tutorial screen, chosen by the user level stored in the app's SharedPreferences
 * helper. On creation it records that this level's screen has been seen, and then fills the title,
 * subtitle, description and button text for that level. Pressing Next moves the stored level
 * forward for two of the four levels and restarts MainActivity as the root of a fresh task. The
 * back button only closes the screen, but the seen flag has already been saved by then.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.UserLevel;
import com.pritaro.global.SharedPreferences;

public final class TutorialActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvDescription;
    private TextView tvNext;

    /**
     * Set once in onCreate from the stored level. Every later branch compares its integer id
     * against the UserLevel constants.
     */
    private UserLevel mCurrentUserLevel;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setUpActionBar();
        // initUserLevel must run before setCurrentUserLevelSeen and fillDataDependsOnUserLevel,
        // which both read mCurrentUserLevel.
        initUserLevel();
        // The level is marked seen before the user can act, so leaving through the back button
        // still counts as seen.
        setCurrentUserLevelSeen();
        // findUI must run before initListeners and fillDataDependsOnUserLevel, which use these
        // views.
        findUI();
        initListeners();
        fillDataDependsOnUserLevel();
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.message));
        setBackBtnListener();
        setBackBtnResource();
        setActionViewInvisible();
        // The action button is hidden and tutorial mode is turned on, so the bar shows only the
        // title and the back button.
        setTutorialMode(true);
    }

    private void setBackBtnListener() {
        setActionBarMenuButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes the screen and does not change the stored level.
                finish();
            }
        });
    }

    private void setBackBtnResource() {
        setActionBarBackButtonEnable(true);
    }

    private void setActionViewInvisible() {
        setActionButtonVisible(false);
    }

    private void initUserLevel() {
        // The raw stored level is passed through getAppropriateUserLevel, and the result drives
        // every branch below.
        mCurrentUserLevel = UserLevel.getAppropriateUserLevel(SharedPreferences.getUserLevel());
    }

    private void setCurrentUserLevelSeen() {
        int userLevelId = mCurrentUserLevel.getUserLevel();
        // There is one seen flag for each of the four levels. A level matching none of them stores
        // nothing.
        if (userLevelId == UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel()) {
            SharedPreferences.setWelcomeLevelSeen();
        } else if (userLevelId == UserLevel.USER_LEVEL_ADD_NEW_TREASURE.getUserLevel()) {
            SharedPreferences.setAddLevelSeen();
        } else if (userLevelId == UserLevel.USER_LEVEL_LOSE_TREASURE.getUserLevel()) {
            SharedPreferences.setLoseLevelSeen();
        } else if (userLevelId == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel()) {
            SharedPreferences.setAboutLevelSeen();
        }
    }

    private void findUI() {
        tvTitle = (TextView) findViewById(R.id.tvTitle_ATut);
        tvSubTitle = (TextView) findViewById(R.id.tvSubtitle_ATut);
        tvDescription = (TextView) findViewById(R.id.tvDescription_ATut);
        tvNext = (TextView) findViewById(R.id.tvNextBtn_ATut);
    }

    private void initListeners() {
        tvNext.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNextBtn_ATut:
                nextBtnClicked();
                break;
        }
    }

    private void nextBtnClicked() {
        // The stored level is updated before MainActivity starts, so MainActivity reads the new
        // value.
        setCurrentUserLevelToNext();
        startBaseActivity();
    }

    private void setCurrentUserLevelToNext() {
        final int userLevelId = mCurrentUserLevel.getUserLevel();
        // Only welcome moves to add new treasure, and about missing treasure moves to missing
        // treasure visit. The add and lose levels keep their stored value.
        if (userLevelId == UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel()) {
            SharedPreferences.setUserLevel(UserLevel.USER_LEVEL_ADD_NEW_TREASURE.getUserLevel());
        } else if (userLevelId == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel()) {
            SharedPreferences.setUserLevel(UserLevel.USER_LEVEL_MISSING_TREASURE_VISIT.getUserLevel());
        }
    }

    private void startBaseActivity() {
        Intent baseIntent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity becomes its
        // only activity; finish() then closes this screen.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(baseIntent);
        finish();
    }

    private void fillDataDependsOnUserLevel() {
        final int userLevelId = mCurrentUserLevel.getUserLevel();
        // Each of the four levels gets its own text set. Any other level leaves the views with
        // their layout text.
        if (userLevelId == UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel()) {
            fillDataWithWelcomeTutorial();
        } else if (userLevelId == UserLevel.USER_LEVEL_ADD_NEW_TREASURE.getUserLevel()) {
            fillDataWithAddTreasureTutorial();
        } else if (userLevelId == UserLevel.USER_LEVEL_LOSE_TREASURE.getUserLevel()) {
            fillDataWithLoseTreasureTutorial();
        } else if (userLevelId == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel()) {
            fillDataWithAboutTutorial();
        }
    }

    private void fillDataWithWelcomeTutorial() {
        fillData(R.string.tutorial, R.string.tutorial_first_header_subtitle, R.string.tutorial_first_description, R.string.tutorial_first_btn);
    }

    private void fillDataWithAddTreasureTutorial() {
        fillData(R.string.tutorial_second_header_title, R.string.tutorial_second_header_subtitle, R.string.tutorial_second_description, R.string.tutorial_second_btn);
    }

    private void fillDataWithLoseTreasureTutorial() {
        fillData(R.string.how_it_works, R.string.tutorial_third_subtitle, R.string.tutorial_third_message, R.string.tutorial_third_btn);
    }

    private void fillDataWithAboutTutorial() {
        fillData(R.string.tutorial_fourth_title, R.string.tutorial_fourth_subtitle, R.string.tutorial_fourth_message, R.string.tutorial_fourth_btn);
    }

    private void fillData(@StringRes int _title,
                          @StringRes int _subTitle,
                          @StringRes int _description,
                          @StringRes int _btnTitle) {
        // Each string resource is resolved with getString before being set. The last one labels
        // the Next button.
        tvTitle.setText(getString(_title));
        tvSubTitle.setText(getString(_subTitle));
        tvDescription.setText(getString(_description));
        tvNext.setText(getString(_btnTitle));
    }

}
