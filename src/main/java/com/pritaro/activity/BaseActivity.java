/*
 * Common base for the app's screens, tying lifecycle steps to shared app state: resume marks the
 * app as running and updates the user's location, and pause starts the badge service and clears
 * that mark. Subclasses call initActionBar after setContentView. It installs the toolbar as a
 * support action bar that shows only its custom view, then caches the toolbar's action text, menu
 * icon, title, tutorial label and switcher icon in the protected fields. The setters below only
 * change those cached views, so they work only after initActionBar has run. One progress dialog
 * reference is kept and dismissed on destroy.
 */
package com.pritaro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.application.Application;
import com.pritaro.badge.BadgeService;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.enums.AppFlavor;
import com.pritaro.utils.ActivityAnimationHelper;
import com.uxcam.UXCam;

public abstract class BaseActivity extends AppCompatActivity{
    protected TextView tvActionBtn, tvTitle;
    protected ImageView ivMenu, ivTinderSwitch;
    protected LinearLayout llTutorial;
    protected Toolbar toolbar;
    /**
     * Only the dialog from the latest showProgress call is kept here, and hideProgress dismisses
     * that one.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass screen on each create.
        UXCam.startWithKey("YOUR_UXCAM_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag on Application, set true on resume and false on pause, so code reading it
        // sees whether one of these screens is in the foreground.
        Application.sIsAppRunning = true;
        // Location is refreshed on every resume, with this activity passed as the context.
        UserWorker.updateUserLocation(this);
    }

    @Override
    protected void onPause() {
        // Starts BadgeService through refreshBadgeCount each time any of these screens pauses,
        // before the running flag is cleared.
        refreshBadgeCount();
        Application.sIsAppRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        hideProgress();
        super.onDestroy();
    }

    /** A "please wait" dialog that the user can't dismiss, until hideProgress. */
    protected void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    protected void hideProgress() {
        // When no dialog exists or it has already closed, the only effect is clearing the field.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    private void refreshBadgeCount() {
        startService(new Intent(this, BadgeService.class));
    }

    /**
     * Order matters: the toolbar must be installed before findActionBarUI looks for views inside
     * it, and llTutorial must be found before setTutorialMode hides it.
     */
    protected void initActionBar() {
        initToolBar();
        findActionBarUI();
        setTutorialMode(false);
    }

    protected void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.tool);
        setSupportActionBar(toolbar);
        // Zero content insets remove the toolbar's default start padding, so the custom view
        // reaches the edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        ActionBar actionBar = getSupportActionBar();
        initActionBar(actionBar);
    }

    private void initActionBar(ActionBar _actionBar) {
        // Hides the home icon, the title and the up arrow. setDisplayOptions with only
        // DISPLAY_SHOW_CUSTOM then replaces all display flags with that single flag.
        _actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        _actionBar.setDisplayShowHomeEnabled(false);
        _actionBar.setDisplayShowTitleEnabled(false);
        _actionBar.setDisplayHomeAsUpEnabled(false);
        _actionBar.setDisplayShowCustomEnabled(true);
        _actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    protected Toolbar getToolbar(){
        return toolbar;
    }

    /**
     * Searches inside the toolbar, not the whole layout, so these ids must be part of the
     * toolbar's own layout.
     */
    private void findActionBarUI() {
        llTutorial = (LinearLayout) toolbar.findViewById(R.id.tutorialLabel_ABL);
        tvActionBtn = (TextView) toolbar.findViewById(R.id.action_bar_action_textView);
        ivMenu = (ImageView) toolbar.findViewById(R.id.action_bar_menu_imageView);
        tvTitle = (TextView) toolbar.findViewById(R.id.action_bar_title_textView);
        ivTinderSwitch = (ImageView) toolbar.findViewById(R.id.ivTinderSwitch_ABL);
    }

    public void setActionBarActionListener(View.OnClickListener listener) {
        tvActionBtn.setOnClickListener(listener);
    }

    public final void showTinderSwitcher() {
        ivTinderSwitch.setVisibility(View.VISIBLE);
    }

    public final void hideTinderSwitcher() {
        ivTinderSwitch.setVisibility(View.GONE);
    }

    public final void setDrawableToTinderSwitcher(@DrawableRes int _drawable) {
        ivTinderSwitch.setImageResource(_drawable);
    }

    public void setTinderSwitcherBackground(int resourceId) {
        ivTinderSwitch.setBackgroundResource(resourceId);
    }

    public final void setListenerToTinderSwitcher(View.OnClickListener _listener) {
        ivTinderSwitch.setOnClickListener(_listener);
    }

    public final void setTinderGravityToLeft() {
        setTinderGravity(R.id.llContainer_ABL);
    }

    public final void setTinderGravityToNull() {
        setTinderGravity(0);
    }

    private void setTinderGravity(int _resId) {
    }

    public void setActionButtonVisible(boolean isVisible) {
        if (isVisible) {
            tvActionBtn.setVisibility(View.VISIBLE);
        } else {
            tvActionBtn.setVisibility(View.GONE);
        }
    }

    public void setActionButtonTitle(String _title) {
        tvActionBtn.setText(_title);
    }

    public void setActionButtonBackground(int resourceId) {
        tvActionBtn.setBackgroundResource(resourceId);
    }

    /**
     * The menu image doubles as a back button by swapping only its icon; its click listener is set
     * separately through setActionBarMenuButtonListener.
     */
    public void setActionBarBackButtonEnable(boolean isEnable) {
        if (isEnable) {
            ivMenu.setImageResource(R.drawable.ic_chevron_left_white_24dp);
        } else {
            ivMenu.setImageResource(R.drawable.ic_menu_white_24dp);
        }
    }

    /**
     * Off hides the label. On shows it and starts an endless fade in which alpha goes from 0 to 1
     * over 450 ms and then back by REVERSE repeat, so the text blinks roughly every 900 ms.
     */
    public void setTutorialMode(boolean _tutorial) {
        if (!_tutorial) {
            llTutorial.setVisibility(View.GONE);
        } else {
            llTutorial.setVisibility(View.VISIBLE);
            TextView tvTutorial = (TextView) llTutorial.findViewById(R.id.tvAddTreasure_FMyT);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(450); //You can manage the time of the blink with this parameter
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            tvTutorial.startAnimation(anim);
        }
    }

    public void setActionBarTitle(String _text) {
        // The title is always upper-cased, so a null text throws NullPointerException.
        tvTitle.setText(_text.toUpperCase());
    }

    public final void setMenuBtnVisibility(boolean _isVisible) {
        int visibility = _isVisible ? View.VISIBLE : View.GONE;
        ivMenu.setVisibility(visibility);
    }

    public void setActionBarMenuButtonListener(View.OnClickListener listener) {
        ivMenu.setOnClickListener(listener);
    }

    public final void setActionBtnEnabled(boolean _isEnabled) {
        tvActionBtn.setEnabled(_isEnabled);
    }

    /**
     * Id of the view that holds this screen's fragments; the subclasses shown here that have no
     * such view return 0.
     */
    public abstract int getContainerId();

    /**
     * Takes the window token from the given view; a null view does nothing.
     */
    public void hideKeyboard(View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideKeyboard() {
        // Uses whichever view has focus; when nothing is focused, the keyboard is left as it is.
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens CategoryActivity at the root category of the current app flavor. The caller's marker
     * string is passed as extra_fragment so the category screens can forward it.
     */
    public void openCategoryActivity(final String _fromMissingTreasures) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("extra_fragment", _fromMissingTreasures);
        intent.putExtra("category_id", AppFlavor.getCurrentAppType().getCategoryId());
        startActivity(intent);
        openActivityWithAnimation();
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }
}
