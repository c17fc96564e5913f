/*
 * Runs the app's main screen: a swipe side menu (ResideMenu) around one fragment container, with
 * the menu's visible entries gated by the stored tutorial user level. onCreate loads the user
 * level and info, starts GPS tracking, builds the menu and then attaches the first fragment. The
 * menu level mUserLevel is set inside setUpResideMenu, so it must run before
 * openFragmentDependsOnUserLevel and the menu builders that read it. Menu clicks go through
 * onClick to replaceFragment, which maps a PageHolder to a fragment and hands it to
 * attachFragment. The inbox and treasure menu items are captured while the menu is built and later
 * receive badge counts.
 */
package com.pritaro.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.internal.Utility;
import com.pritaro.R;
import com.pritaro.application.Application;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.database.parse.UserWorkerLocal;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.dialog.ExitDialog;
import com.pritaro.enums.PageHolder;
import com.pritaro.enums.UserLevel;
import com.pritaro.fragment.FilterScannerFragment;
import com.pritaro.fragment.FoundTreasureFragment;
import com.pritaro.fragment.HolderFragment;
import com.pritaro.fragment.HowDoesItWorkFragment;
import com.pritaro.fragment.InboxFragment;
import com.pritaro.fragment.MapFindLostFragment;
import com.pritaro.fragment.MissingTreasuresFragment;
import com.pritaro.fragment.MyTreasureFragment;
import com.pritaro.fragment.ProfileFragment;
import com.pritaro.fragment.SettingsFragment;
import com.pritaro.fragment.ShareAppFragment;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCountCallback;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.model.layers.UserLevelLayer;
import com.pritaro.model_event.GPSEnabled;
import com.pritaro.model_event.TransactionEvent;
import com.pritaro.utils.AnalitycUtils;
import com.pritaro.utils.FontsOverride;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.GPSTrackerManager;
import com.pritaro.utils.KeyboardHelper;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.Preferences;
import com.pritaro.widget.IconWidget;
import com.google.android.gms.maps.MapsInitializer;
import com.helpshift.Helpshift;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Main Activity. Inflated from activity_base.xml. This activity has a
 * ResideMenu.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,OnViewActiveListener{

	/**
	 * Log tag for this activity; it is not final, so it can be reassigned.
	 */
	static String TAG = "MainActivity";
	public static final int REQUEST_CODE_FACEBOOK_LOGIN = 1;
	/**
	 * Request code used when launching PurchaseActivity from the trouble menu entry.
	 */
	public static final int REQUEST_TROUBLE = 3542;

	private ResideMenu							resideMenu;
	private GPSDialog							mDialog;
	/**
	 * Menu side read from R.integer.rotation: 0 places items and opening on the left, any other
	 * value on the right.
	 */
	private int									mDirection;
	private Map<String, String>					mParameter;
	private Handler								mHandler;
	private MediaPlayer							mediaPlayer;
	private UserLevel							mUserLevel;
	/**
	 * Last waiting-for-buy count shown on the treasure item, kept so a new count can be compared
	 * against it.
	 */
	private int									treasureResideMenuItemCounter;
	/**
	 * Simple class name of the fragment requested by the launching intent's "extra_fragment"
	 * extra, or null.
	 */
	private String								mCurrentFragment;

	private ResideMenuItem						inboxResideMenuItem;
	private ResideMenuItem						treasureResideMenuItem;
	private ResideMenuItem						missingResideMenuItem;

	/**
	 * True when the launching intent has "isRegisterStart" set, which makes onCreate open Settings
	 * first.
	 */
	private Boolean mIsRegisterStart;

	/**
	 * Throws if called before setUpResideMenu has run checkUserLevel, because mUserLevel is still
	 * null then.
	 */
	public int getUserLevel() {
		return mUserLevel.getUserLevel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapsInitializer.initialize(this.getApplicationContext());
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Roboto-Condensed.ttf");
		// Properties are created before setUpResideMenu, which reads mDirection, and before
		// checkLocation, which uses mDialog.
		initProperties();
		setUpUserInfo();
		checkExtra();
		GPSTrackerManager.startGpsTracker(this);
		setContentView(R.layout.activity_base);
		setUpActionBar();
		// setUpResideMenu also runs checkUserLevel, so mUserLevel is only valid from this point
		// on.
		setUpResideMenu();
		Intent intent = getIntent();
		if (intent!=null) {
			mIsRegisterStart = getIntent().getBooleanExtra("isRegisterStart", false);
		} else {
			mIsRegisterStart = false;
		}
		// A registration start goes straight to Settings and skips the inventory. A fresh start
		// shows My Treasures, then swaps to Inbox if the intent asked for it. A restored state
		// attaches nothing here, because the fragment manager restores its own fragments.
		if (mIsRegisterStart) {
			Log.d(TAG, "First start");
			logEventToFlurry("Settings");
			attachFragment(new SettingsFragment());
			closeMenu();
		} else if (savedInstanceState == null) {
			logEventToFlurry("MyInventory");
			attachFragment(new MyTreasureFragment());
			if (!TextUtils.isEmpty(mCurrentFragment) && mCurrentFragment.equals(InboxFragment.class.getSimpleName())) {
				startInboxFragment();
			}
		}
		UserWorker.updateUserLocation(this);
		// This can replace the fragment attached above: for any level other than full access a
		// HolderFragment takes the container. A fragment whose tag already exists is not attached
		// twice.
		openFragmentDependsOnUserLevel();
		printHashKey();
	}

	@Override
	public final int getContainerId() {
		return R.id.container_AM;
	}

	public void setUpActionBar() {
		initActionBar();
		setActionBarMenuButtonListener(this);
	}

	/**
	 * Starting the sonar player here keeps it ready for playSound. The static running flag is set
	 * for other components to read.
	 */
	private void initProperties() {
		mDialog = new GPSDialog();
		mParameter = new HashMap<>();
		mDirection = getResources().getInteger(R.integer.rotation);
		mHandler = new Handler();
		mediaPlayer = MediaPlayer.create(this, R.raw.sonar_ping);
		Application.sIsAppRunning = true;
	}

	/**
	 * Runs only when the shared layer has no user info yet. A missing local user, or one whose
	 * level is 0, is treated as full access. Otherwise the stored level is copied to preferences
	 * and the user is identified to Segment analytics. The layer keeps the info even when it is
	 * null.
	 */
	private void setUpUserInfo() {
		if (UserLevelLayer.get().getUserInfo() == null) {
			UserInfo userInfo = UserWorkerLocal.getCurrentUserInfo();
			if (userInfo == null || userInfo.getLevel() == 0) {
				SharedPreferences.setUserLevel(UserLevel.USER_LEVEL_FULL_ACCESS.getUserLevel());
			} else {
				SharedPreferences.setUserLevel(userInfo.getLevel());
				setIdentify(userInfo);
			}
			UserLevelLayer.get().setUserInfo(userInfo);
		}
	}

	private final void setIdentify(UserInfo _userInfo) {
		Analytics.with(this).identify(_userInfo.getId(), new Traits().putName(_userInfo.getDisplayName()), null);
	}

	/**
	 * Converts the preference-stored integer level into a UserLevel. Every level comparison in
	 * this class goes through the result.
	 */
	private void checkUserLevel() {
		int userLevel = SharedPreferences.getUserLevel();
		mUserLevel = UserLevel.getAppropriateUserLevel(userLevel);
	}

	/**
	 * Reads the requested fragment name. When the "extra_alarm" flag is set, it also forwards
	 * every extra of the launching intent to TransparentActivity.
	 */
	private void checkExtra() {
		final Intent intent = getIntent();
		mCurrentFragment = intent.getStringExtra("extra_fragment");
		if (intent.getBooleanExtra("extra_alarm", false)) {
			Intent startTransparentActivity = new Intent(getApplicationContext(), TransparentActivity.class);
			startTransparentActivity.putExtras(intent);
			startActivity(startTransparentActivity);
		}
	}

	private void startInboxFragment() {
		FragmentReplacer.replace(this, new InboxFragment());
	}

	/**
	 * Only full-access users can be sent straight to Missing Treasures through the launch extra,
	 * and that path also opens the menu.
	 */
	private void openFragmentDependsOnUserLevel() {
		if (mUserLevel.getUserLevel() != UserLevel.USER_LEVEL_FULL_ACCESS.getUserLevel()) {
			attachFragment(new HolderFragment());
		} else {
			if (mCurrentFragment != null && mCurrentFragment.equals(MissingTreasuresFragment.class.getSimpleName())) {
				attachFragment(new MissingTreasuresFragment());
				openResideMenu();
			}
		}
	}

	@Override
	protected void onResume() {
		// Checking on every resume re-tests location after the user comes back from the system
		// settings screen.
		super.onResume();
		checkLocation();
		// Registration is paired with unregistering in onPause, so GPSEnabled events arrive only
		// while the activity is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	public void printHashKey() {
	}

	/**
	 * Shows the location dialog only when location is off, the activity is not finishing and no
	 * such dialog is already showing, so dialogs do not stack. Its positive action opens the
	 * system location settings.
	 */
	private void checkLocation() {
		if (!checkLocationIsEnabled()) {
			if (!isFinishing() && !mDialog.isVisible()) {
				mDialog.showDialog(this, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						startActivity(viewIntent);
					}
				});
			}
		}
	}

	private Runnable mCheckLocationRunnable = new Runnable() {

		@Override
		public void run() {
			checkLocation();
		}
	};

	private boolean checkLocationIsEnabled() {
		return LocationUtil.isLocationEnabled(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tracker started in onCreate.
		GPSTrackerManager.stopGpsTracker(this);
		// MediaPlayer.create gives null when the sound can't be prepared.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Builds a new ResideMenu each time it is called, including from openMenu. It adds ten pages
	 * in a fixed order, and the level-specific builder decides which of them are visible and
	 * clickable.
	 */
	private void setUpResideMenu() {
		checkUserLevel();
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setShadowVisible(true);
		resideMenu.setScaleValue(Preferences.BASE_MENU_SCALE_FACTOR);
		// Swipes toward the unused side are disabled, so the menu opens only from the side chosen
		// by mDirection.
		if (mDirection == 0) {
			resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		} else {
			resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
		}
		List<PageHolder> pageHolders = new ArrayList<>();
		pageHolders.add(PageHolder.MY_TREASURES);
		pageHolders.add(PageHolder.MISSING_TREASURES);
		pageHolders.add(PageHolder.FOUND_TREASURES);
		pageHolders.add(PageHolder.INBOX);
		pageHolders.add(PageHolder.SETTINGS);
		pageHolders.add(PageHolder.MAP);
		pageHolders.add(PageHolder.PROFILE);
		pageHolders.add(PageHolder.CONTACT_US);
		pageHolders.add(PageHolder.SHARE_UP);
		pageHolders.add(PageHolder.TROUBLE);
		setMenuItemsVisibilityDependsOnUserLevel(pageHolders);
		resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

			@Override
			public void openMenu() {
				// Live counts are fetched only when the network is up and the user has full
				// access. Otherwise the tutorial placeholder badges from setMessageInboxCount are
				// shown.
				if (NetworkUtils.isNetworkAvailable(MainActivity.this) && mUserLevel.getUserLevel() == UserLevel.USER_LEVEL_FULL_ACCESS.getUserLevel()) {
					//set inbox messages data
					MessagesWorker.countInboxUnreadMessages(new ApiCountCallback() {

						@Override
						public void onSuccess(final int count) {
							// The unread count goes to three places: the menu item badge, the
							// launcher icon badge and the home screen widget.
							inboxResideMenuItem.setCount(count);
							ShortcutBadger.with(getApplicationContext()).count(count);
							sendBroadcastToWidget(count);
						}

						@Override
						public void onFailure(final String error) {
							Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					});
					//set treasure data
					TreasureWorker.getMyTreasures(new OnItemsLoadCallback() {

						@Override
						public void onSuccess(final List<Treasure> _treasureList) {
							// A TransactionEvent is posted only when the waiting count differs
							// from the last one shown, so listeners are not refreshed for an
							// unchanged count.
							boolean isCounterChanged = setWaitingForBuyCounter(_treasureList);
							if (isCounterChanged) {
								EventBus.getDefault().post(new TransactionEvent());
							}
						}

						@Override
						public void onFailure(final String error) {}
					});
				} else {
					setMessageInboxCount();
				}
			}

			@Override
			public void closeMenu() {}
		});

		// Auto-opens the menu once per process, tracked by the static isOpenMenu flag, unless the
		// launch targets MyTreasureFragment. Logging out clears the flag, so the next session
		// opens it again.
		if (!Application.isOpenMenu && (mCurrentFragment == null || !mCurrentFragment.equals(MyTreasureFragment.class.getSimpleName()))) {
			openResideMenu();
			Application.isOpenMenu = true;
		}
		//check if user cant go back in app
		if (mUserLevel.getUserLevel() != UserLevel.USER_LEVEL_FULL_ACCESS.getUserLevel()) {
			openResideMenu();
		}
	}

	/**
	 * Counts the treasures waiting for buy, shows that number on the treasure item and reports
	 * whether it changed. For example, with 3 treasures of which 2 are waiting and a previous
	 * counter of 1, the badge becomes 2 and the method returns true. A second call with the same
	 * list returns false. An empty list gives 0.
	 */
	public boolean setWaitingForBuyCounter(final List<Treasure> _treasureList) {
		int counter = 0;
		for (Treasure treasure : _treasureList) {
			if (treasure.isWaitingForBuy()) {
				counter++;
			}
		}
		treasureResideMenuItem.setCount(counter);
		boolean isChanged = treasureResideMenuItemCounter != counter;
		treasureResideMenuItemCounter = counter;
		return isChanged;
	}

	/**
	 * Resets the inbox badge to 0, then shows 1 for the current tutorial step if it is unseen. A
	 * full-access user who is offline matches no branch and keeps 0.
	 */
	private void setMessageInboxCount() {
		int userLevel = mUserLevel.getUserLevel();
		inboxResideMenuItem.setCount(0);
		if (userLevel == UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel()) {
			setWelcomeLevelReady();
		} else if (userLevel == UserLevel.USER_LEVEL_ADD_NEW_TREASURE.getUserLevel()) {
			setAddLevelReady();
		} else if (userLevel == UserLevel.USER_LEVEL_LOSE_TREASURE.getUserLevel()) {
			setLoseLevelReady();
		} else if (userLevel == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel()) {
			setAboutLevelRead();
		}
	}

	private void setWelcomeLevelReady() {
		if (!SharedPreferences.isWelcomeLevelSeen()) {
			setInboxCountToOne();
		}
	}

	/**
	 * Once the add step has been seen, the hint moves from the inbox to the treasure item. The
	 * counter is also set to 1, so a later live count of 1 is not reported as a change.
	 */
	private void setAddLevelReady() {
		if (!SharedPreferences.isAddLevelSeen()) {
			setInboxCountToOne();
		} else {
			treasureResideMenuItem.setCount(1);
			treasureResideMenuItemCounter = 1;
		}
	}

	private void setLoseLevelReady() {
		if (!SharedPreferences.isLoseLevelSeen()) {
			setInboxCountToOne();
		} else {
			treasureResideMenuItem.setCount(1);
			treasureResideMenuItemCounter = 1;
		}
	}

	private void setAboutLevelRead() {
		if (!SharedPreferences.isAboutLevelSeen()) {
			setInboxCountToOne();
		}
	}

	private void setVisitLevelRead() {
		if (!SharedPreferences.isVisitLevelSeen()) {
			setInboxCountToOne();
		}
	}

	private void setInboxCountToOne() {
		inboxResideMenuItem.setCount(1);
	}

	/**
	 * Any level not matched here, including full access, gets the unrestricted menu.
	 */
	private void setMenuItemsVisibilityDependsOnUserLevel(List<PageHolder> _pageHolderList) {
		int userLevel = mUserLevel.getUserLevel();
		if (userLevel == UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel()) {
			setWelcomeUserLevel(_pageHolderList);
		} else if (userLevel == UserLevel.USER_LEVEL_ADD_NEW_TREASURE.getUserLevel()) {
			setAddTreasureUserLevel(_pageHolderList);
		} else if (userLevel == UserLevel.USER_LEVEL_LOSE_TREASURE.getUserLevel()) {
			setLoseTreasureUserEvent(_pageHolderList);
		} else if (userLevel == UserLevel.USER_LEVEL_ABOUT_MISSING_TREASURE.getUserLevel()) {
			setAboutMissingTreasureUserLevel(_pageHolderList);
		} else if (userLevel == UserLevel.USER_LEVEL_MISSING_TREASURE_VISIT.getUserLevel()) {
			setVisitMissingTreasureUserLevel(_pageHolderList);
		} else {
			setFullAccessUserLevel(_pageHolderList);
		}
	}

	/**
	 * Hidden pages are still added as invisible items, so the visible ones keep their fixed
	 * positions in the menu. A null page would become an empty item with no icon or title. Only
	 * Inbox and Share are visible and clickable at this level.
	 */
	private void setWelcomeUserLevel(final List<PageHolder> _pageHolderList) {
		for (PageHolder page : _pageHolderList) {
			ResideMenuItem resideMenuItem;
			if (page == null) {
				resideMenuItem = new ResideMenuItem(this, 0, 0);
			} else {
				resideMenuItem = new ResideMenuItem(this, page.getDrawableIconRecourse(), page.getPageTitle());
				resideMenuItem.setTag(page);
				if (page.getId() == PageHolder.INBOX.getId()) {
					inboxResideMenuItem = resideMenuItem;
				}
				if ((page.getId() == PageHolder.INBOX.getId()) || (page.getId() == PageHolder.SHARE_UP.getId())) {
					resideMenuItem.setVisibility(View.VISIBLE);
					resideMenuItem.setOnClickListener(this);
				} else {
					resideMenuItem.setVisibility(View.INVISIBLE);
				}
			}
			addMenuItemToProperDirection(resideMenuItem);
		}
	}

	/**
	 * At this level Inbox, My Treasures and Share are visible and clickable. Missing Treasures is
	 * hidden but already carries a badge of 1. The lose and about-missing levels reuse this
	 * layout.
	 */
	private void setAddTreasureUserLevel(final List<PageHolder> _pageHolderList) {
		for (PageHolder page : _pageHolderList) {
			ResideMenuItem resideMenuItem;
			if (page == null) {
				resideMenuItem = new ResideMenuItem(this, 0, 0);
			} else {
				resideMenuItem = new ResideMenuItem(this, page.getDrawableIconRecourse(), page.getPageTitle());
				resideMenuItem.setTag(page);
				if (page.getId() == PageHolder.INBOX.getId()) {
					inboxResideMenuItem = resideMenuItem;
				}
				if (page.getId() == PageHolder.MY_TREASURES.getId()) {
					treasureResideMenuItem = resideMenuItem;
				}
				if (page.getId() == PageHolder.MISSING_TREASURES.getId()) {
					missingResideMenuItem = resideMenuItem;
					missingResideMenuItem.setCount(1);
				}
				if ((page.getId() == PageHolder.INBOX.getId()) || (page.getId() == PageHolder.MY_TREASURES.getId()) || (page.getId() == PageHolder.SHARE_UP.getId())) {
					resideMenuItem.setVisibility(View.VISIBLE);
					resideMenuItem.setOnClickListener(this);
				} else {
					resideMenuItem.setVisibility(View.INVISIBLE);
				}
			}
			addMenuItemToProperDirection(resideMenuItem);
		}
	}

	public void openMap() {
		replaceFragment(PageHolder.MAP);
		resideMenu.closeMenu();
	}

	private void setLoseTreasureUserEvent(final List<PageHolder> _pageHolderList) {
		setAddTreasureUserLevel(_pageHolderList);
	}

	private void setAboutMissingTreasureUserLevel(final List<PageHolder> _pageHolderList) {
		setAddTreasureUserLevel(_pageHolderList);
	}

	/**
	 * Adds Missing Treasures to the visible, clickable set and keeps its badge at 1. Unlike the
	 * add-treasure layout, it does not capture the treasure item.
	 */
	private void setVisitMissingTreasureUserLevel(final List<PageHolder> _pageHolderList) {
		for (PageHolder page : _pageHolderList) {
			ResideMenuItem resideMenuItem;
			if (page == null) {
				resideMenuItem = new ResideMenuItem(this, 0, 0);
			} else {
				resideMenuItem = new ResideMenuItem(this, page.getDrawableIconRecourse(), page.getPageTitle());
				resideMenuItem.setTag(page);
				if (page.getId() == PageHolder.INBOX.getId()) {
					inboxResideMenuItem = resideMenuItem;
				}
				if (page.getId() == PageHolder.MISSING_TREASURES.getId()) {
					missingResideMenuItem = resideMenuItem;
					missingResideMenuItem.setCount(1);
				}
				if ((page.getId() == PageHolder.INBOX.getId()) || (page.getId() == PageHolder.MY_TREASURES.getId()) || (page.getId() == PageHolder.MISSING_TREASURES.getId()) || (page.getId() == PageHolder.SHARE_UP.getId())) {
					resideMenuItem.setVisibility(View.VISIBLE);
					resideMenuItem.setOnClickListener(this);
				} else {
					resideMenuItem.setVisibility(View.INVISIBLE);
				}
			}
			addMenuItemToProperDirection(resideMenuItem);
		}
	}

	/**
	 * Items go to the same side that openResideMenu opens, as chosen by mDirection.
	 */
	private void addMenuItemToProperDirection(final ResideMenuItem _menuItem) {
		int direction = (mDirection == 0) ? ResideMenu.DIRECTION_LEFT : ResideMenu.DIRECTION_RIGHT;
		resideMenu.addMenuItem(_menuItem, direction);
	}

	/**
	 * With full access every page is clickable, and the Missing Treasures badge starts at 0.
	 */
	private void setFullAccessUserLevel(final List<PageHolder> _pageHolderList) {
		for (PageHolder page : _pageHolderList) {
			ResideMenuItem resideMenuItem;
			if (page == null) {
				resideMenuItem = new ResideMenuItem(this, 0, 0);
			} else {
				resideMenuItem = new ResideMenuItem(this, page.getDrawableIconRecourse(), page.getPageTitle());
				resideMenuItem.setTag(page);
				resideMenuItem.setOnClickListener(this);
				if (page.getId() == PageHolder.INBOX.getId()) {
					inboxResideMenuItem = resideMenuItem;
				}
				if (page.getId() == PageHolder.MISSING_TREASURES.getId()) {
					missingResideMenuItem = resideMenuItem;
					missingResideMenuItem.setCount(0);
				}
				if (page.getId() == PageHolder.MY_TREASURES.getId()) {
					treasureResideMenuItem = resideMenuItem;
				}
			}
			addMenuItemToProperDirection(resideMenuItem);
		}
	}

	/**
	 * Rebuilds the menu before opening it, which picks up a user level changed since the last
	 * build.
	 */
	public final void openMenu() {
		setUpResideMenu();
		openResideMenu();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Every touch goes first to the ResideMenu, which handles swipes and decides what reaches
		// the activity's views.
		return resideMenu.dispatchTouchEvent(ev);
	}

	/**
	 * Broadcasts a widget update carrying the unread count under IconWidget's extra key.
	 */
	private void sendBroadcastToWidget(final int _count) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(IconWidget.MESSAGES_COUNT_EXTRA, _count);
		sendBroadcast(intent);
	}

	/**
	 * The fragment last chosen by replaceFragment, kept so a HowDoesItWorkFragment can release its
	 * web client before it is replaced.
	 */
	private Fragment fragment = null;

	private void replaceFragment(final PageHolder pageHolder) {
		if (fragment != null && fragment.getClass().getName().equals(HowDoesItWorkFragment.class.getName())) {
			((HowDoesItWorkFragment) fragment).destroyWebClient();
		}
		// The field is reset before the switch. LOG_OUT, TROUBLE and any unlisted page leave it
		// null, and attachFragment then attaches nothing, so the current screen stays while the
		// dialog or activity appears.
		fragment = null;
		switch (pageHolder) {
		case MY_TREASURES:
			logEventToFlurry("MyInventory");
			fragment = new MyTreasureFragment();
			break;
		case MISSING_TREASURES:
			logEventToFlurry("MissingTreasures");
			fragment = new MissingTreasuresFragment();
			break;
		case FOUND_TREASURES:
			logEventToFlurry("FoundTreasures");
			fragment = new FoundTreasureFragment();
			break;
		case MAP:
			logEventToFlurry("Map");
			fragment = MapFindLostFragment.getInstance();
			break;
		case PROFILE:
			logEventToFlurry("Profile");
			fragment = new ProfileFragment();
			break;
		case INBOX:
			logEventToFlurry("Inbox");
			fragment = new InboxFragment();
			break;
		case SCANNER:
			logEventToFlurry("Scanner");
			fragment = new FilterScannerFragment();
			break;
		case SHARE_UP:
			logEventToFlurry("ShareThisApp");
			fragment = new ShareAppFragment();
			break;
		case LOG_OUT:
			logEventToFlurry("LogOut");
			clickLogOutBtn();
			break;
		case SETTINGS:
			logEventToFlurry("Settings");
			fragment = new SettingsFragment();
			break;
		case CONTACT_US:
			logEventToFlurry("ContactUs");
			fragment = new HowDoesItWorkFragment();
			closeMenu();
			break;
		case TROUBLE:
			logEventToFlurry("I'm in trouble");
			troubleClicked();
			break;
		// Any page without a case, SCANNER excepted, falls back to the log-out confirmation.
		default:
			clickLogOutBtn();
			break;
		}
		attachFragment(fragment);
	}

	private void logEventToFlurry(final String _logEvent) {
		AnalitycUtils.contentViewEvent(_logEvent, this);
	}

	private void troubleClicked() {
		// The boolean extra is passed to PurchaseActivity, and its result comes back under
		// REQUEST_TROUBLE.
		Intent intent = new Intent(this, PurchaseActivity.class);
		intent.putExtra("bool_extra", true);
		startActivityForResult(intent, REQUEST_TROUBLE);
	}

	private void openEmailSender() {
		String recepientEmail = getString(R.string.email_recepient);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + recepientEmail));
		try {
			startActivity(Intent.createChooser(intent, getString(R.string.name_of_chooser_contact_us)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private final void contactUsIsClicked() {
		Helpshift.showFAQs(this);
	}

	public void playSound() {
		mediaPlayer.start();
	}

	@Override
	public void onClick(final View view) {
		// While any back stack entry exists, every click acts as a back press and ignores the
		// clicked view.
		if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
			onBackPressed();
		} else {
			switch (view.getId()) {
			case R.id.action_bar_menu_imageView:
				KeyboardHelper.getInstance(this).hideKeyboard(view.getWindowToken());
				if (resideMenu.isOpened() == false) {
					openResideMenu();
				} else {
					resideMenu.closeMenu();
				}
				break;
			default:
				// Menu items carry their PageHolder as the view tag, set by the menu builders. The
				// menu stays open for Trouble, Log Out and Contact Us. For Contact Us,
				// replaceFragment closes it itself.
				PageHolder newPageHolder = (PageHolder) view.getTag();
				if (newPageHolder.getId() != PageHolder.TROUBLE.getId() && newPageHolder.getId() != PageHolder.LOG_OUT.getId() && newPageHolder.getId() != PageHolder.CONTACT_US.getId()) {
					resideMenu.closeMenu();
				}
				replaceFragment(newPageHolder);
				break;
			}
		}
	}

	public void clickLogOutBtn() {
		final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(this, getString(R.string.log_out_confirm));
		customDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				customDialog.dismiss();
				// The static flags are changed before logout starts LaunchActivity: the map
				// fragment is told the app is closing, and the next session may auto-open the
				// menu.
				MapFindLostFragment.isApplicationClosing = true;
				Application.isOpenMenu = false;
				logout();
			}
		});
		customDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * Signs out of Parse, clears the launcher badge, and closes any active Facebook session along
	 * with its cookies. It then resets the tutorial to the welcome level and restarts at
	 * LaunchActivity, clearing the activities above it, and finishes this one.
	 */
	private void logout() {
		ParseUser.logOut();
		ShortcutBadger.with(getApplicationContext()).remove();
		//logout of facebook also
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
			Utility.clearFacebookCookies(this);
		}
		setTutorialLevelToWelcome();
		Intent mainIntent = new Intent(this, LaunchActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainIntent);
		finish();
	}

	private void setTutorialLevelToWelcome() {
		UserLevelLayer.get().setUserInfo(null);
		SharedPreferences.setUserLevel(UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel());
		SharedPreferences.setStartTutorialValues();
	}

	/**
	 * Replaces the container without adding to the back stack, so back from this fragment does not
	 * return to the previous one.
	 */
	public void attachFragment(final Fragment _fragment) {
		attachFragmentWithBackStackAdd(_fragment, false);
	}

	/**
	 * The fragment's simple class name is its tag. If a fragment with that tag is already
	 * attached, the menu only closes. For example, tapping My Treasures while it is shown just
	 * closes the menu. A null fragment is ignored.
	 */
	public void attachFragmentWithBackStackAdd(final Fragment _fragment, final boolean addBackStack) {
		if (_fragment != null) {
			if (fragmentChecker(_fragment)) {
				closeMenu();
			} else {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(getContainerId(), _fragment, _fragment.getClass().getSimpleName());
				if (addBackStack) {
					transaction.addToBackStack(null);
				}
				changeActionBar(addBackStack);
				// commitAllowingStateLoss lets this run after state is saved, for example from
				// async callbacks, at the cost of the change being lost if the activity is later
				// restored.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	private boolean fragmentChecker(final Fragment _fragment) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(_fragment.getClass().getSimpleName());
		return fragment != null;
	}

	private void closeMenu() {
		resideMenu.closeMenu();
	}

	@Override
	public void onBackPressed() {
		// With no back stack, the first back press opens the menu and a second, with the menu
		// open, shows the exit dialog. With a back stack, the action bar returns to its root look
		// and the top entry is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() < 1 && !resideMenu.isOpened()) {
			openResideMenu();
		} else if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
			ExitDialog.showDialog(this);
		} else {
			changeActionBar(false);
			super.onBackPressed();
		}
	}

	/**
	 * Root screens show the menu button with a transparent background. Screens on the back stack
	 * hide it, switch its background to the create-message icon and enable the back button.
	 */
	private void changeActionBar(final boolean hasBackStack) {
		setActionButtonVisible(!hasBackStack);
		setActionButtonBackground(hasBackStack ? R.drawable.icon_create_message : android.R.color.transparent);
		setActionBarBackButtonEnable(hasBackStack);
	}

	public void openSettings() {
		replaceFragment(PageHolder.SETTINGS);
		resideMenu.closeMenu();
	}

	private void openResideMenu() {
		if (mDirection == 0) {
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		} else {
			resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
		}
	}

	/**
	 * Delivered through EventBus while registered. It re-checks location only when GPS is reported
	 * off.
	 */
	public void onEvent(final GPSEnabled _event) {
		gpsEnbled(_event.mIsEnabled);
	}

	private void gpsEnbled(final boolean _isEnabled) {
		if (!_isEnabled) {
			checkLocation();
		}
	}

	@Override
	public void setIgnoredView(View _view) {
		resideMenu.addIgnoredView(_view);
	}

	@Override
	public void removeIgnoredView(View _view) {
		resideMenu.removeIgnoredView(_view);
	}

	/**
	 * Holds the most recent location dialog. Each showDialog builds a new one, and isVisible
	 * reports only on that latest dialog.
	 */
	class GPSDialog {

		private DialogFactory.CustomDialog mDialog;

		public boolean isVisible() {
			return mDialog != null && mDialog.isShowing();
		}

		public void showDialog(final Context _context, DialogInterface.OnClickListener _positive) {
			initDialog(_context, _positive);
		}

		/**
		 * Uses the dialog from the last showDialog call.
		 */
		public void cancelDialog() {
			mDialog.cancel();
		}

		private void initDialog(final Context _context, final DialogInterface.OnClickListener _positive) {
			mDialog = DialogFactory.buildDialog(_context, getString(R.string.location_is_not_enabled));
			mDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The dialog is dismissed before the caller's listener runs, and the listener
					// receives BUTTON_POSITIVE as if a standard dialog had been used.
					mDialog.dismiss();
					_positive.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			mDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					mDialog.dismiss();
					// Declining to enable location closes the whole activity.
					finish();
				}
			});
			// Back and outside taps cannot close the dialog, so one of its two buttons must be
			// used.
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful Facebook login result is passed on to Parse to finish authentication.
		// Any other result goes only to the superclass.
		if (requestCode == REQUEST_CODE_FACEBOOK_LOGIN && resultCode == Activity.RESULT_OK) {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
		}
	}
}
