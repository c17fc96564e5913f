package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that lies behind the activity's content. Opening it shrinks the content and slides it
 * aside, so the items of the chosen side show. attachToActivity moves the activity's content into
 * this view, which then takes its place in the window.
 */
public class ResideMenu extends FrameLayout
{
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * In milliseconds, shared by the content and shadow animations.
	 */
	private static final int ANIMATION_DURATION = 250;
	/** Part of the width the content moves aside when the menu is open. */
	private static final float CONTENT_SHIFT = 0.6f;
	/** How far a finger must move sideways, in dip, to count as a swipe. */
	private static final float SWIPE_DISTANCE_DIP = 60;

	private final LinearLayout mLeftMenu;
	private final LinearLayout mRightMenu;
	private final View mLeftScroll;
	private final View mRightScroll;
	private final View mShadow;
	private View mContent;

	private final List<Integer> mDisabledSwipeDirections = new ArrayList<>();
	private final List<View> mIgnoredViews = new ArrayList<>();
	private OnMenuListener mMenuListener;
	/**
	 * By default the open menu shows the content at half size.
	 */
	private float mScaleValue = 0.5f;
	private boolean mShadowVisible = true;
	private boolean mOpened;
	private int mOpenDirection = DIRECTION_LEFT;

	private float mDownX;
	private float mDownY;
	private boolean mDownOnIgnoredView;
	private boolean mSwiped;

	public ResideMenu(final Context _context)
	{
		super(_context);
		setBackgroundResource(R.drawable.shell_residemenu_background);
		// The inflated layout must hold these ids, and the two menu lists must be LinearLayouts
		// for the casts.
		LayoutInflater.from(_context).inflate(R.layout.residemenu, this);
		mLeftScroll = findViewById(R.id.sv_left_menu);
		mRightScroll = findViewById(R.id.sv_right_menu);
		mLeftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
		mRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
		mShadow = findViewById(R.id.iv_shadow);
	}

	/**
	 * Puts the menu under the activity's content. The activity's layout must be set before.
	 */
	public void attachToActivity(final Activity _activity)
	{
		final ViewGroup decor = (ViewGroup) _activity.getWindow().getDecorView();
		// The decor's first child is the activity's content root. It moves into this view, and
		// this view takes index 0 in its place so it fills the window.
		mContent = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setShadowVisible(final boolean _visible)
	{
		mShadowVisible = _visible;
	}

	/** The size of the content while the menu is open, 1 being full size. */
	public void setScaleValue(final float _scaleValue)
	{
		mScaleValue = _scaleValue;
	}

	/** A swipe towards this direction no longer opens the menu. */
	public void setSwipeDirectionDisable(final int _direction)
	{
		// Duplicates are skipped, so each direction is stored once.
		if (!mDisabledSwipeDirections.contains(_direction))
		{
			mDisabledSwipeDirections.add(_direction);
		}
	}

	public void setMenuListener(final OnMenuListener _listener)
	{
		mMenuListener = _listener;
	}

	public void addMenuItem(final ResideMenuItem _item, final int _direction)
	{
		// Any value other than DIRECTION_LEFT goes to the right list.
		if (_direction == DIRECTION_LEFT)
		{
			mLeftMenu.addView(_item);
		}
		else
		{
			mRightMenu.addView(_item);
		}
	}

	public boolean isOpened()
	{
		return mOpened;
	}

	public void openMenu(final int _direction)
	{
		// Before attachToActivity there is no content, so opening does nothing and the listener
		// hears nothing.
		if (mContent == null)
		{
			return;
		}
		mOpenDirection = _direction;
		mLeftScroll.setVisibility(_direction == DIRECTION_LEFT ? View.VISIBLE : View.GONE);
		mRightScroll.setVisibility(_direction == DIRECTION_RIGHT ? View.VISIBLE : View.GONE);
		// With a 1080 px width the content moves 648 px, to the right for the left menu and to the
		// left for the right menu.
		final float shift = getWidthForShift() * CONTENT_SHIFT * (_direction == DIRECTION_LEFT ? 1 : -1);
		animateContent(mScaleValue, shift);
		final boolean wasOpened = mOpened;
		mOpened = true;
		// Only a change from closed to open is reported. Reopening towards the other side while
		// open calls nothing.
		if (!wasOpened && mMenuListener != null)
		{
			mMenuListener.openMenu();
		}
	}

	public void closeMenu()
	{
		// Same rule as openMenu: nothing happens before attachToActivity.
		if (mContent == null)
		{
			return;
		}
		animateContent(1f, 0f);
		final boolean wasOpened = mOpened;
		mOpened = false;
		if (wasOpened && mMenuListener != null)
		{
			mMenuListener.closeMenu();
		}
	}

	/** Touches that start on this view never open or close the menu (e.g. a map or a pager). */
	public void addIgnoredView(final View _view)
	{
		if (_view != null && !mIgnoredViews.contains(_view))
		{
			mIgnoredViews.add(_view);
		}
	}

	public void removeIgnoredView(final View _view)
	{
		mIgnoredViews.remove(_view);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent _event)
	{
		// mSwiped marks a gesture this view has taken. Its later moves and its up or cancel are
		// swallowed, so the views below see none of them.
		switch (_event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates, so the swipe distance is in screen pixels, whatever the
				// content's scale.
				mDownX = _event.getRawX();
				mDownY = _event.getRawY();
				mDownOnIgnoredView = isOnIgnoredView(_event);
				mSwiped = false;
				if (mOpened && isOnContent(_event))
				{
					// A tap on the shrunk content closes the menu and goes no further.
					closeMenu();
					mSwiped = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mSwiped)
				{
					return true;
				}
				// A gesture that began on an ignored view is never taken as a swipe.
				if (!mDownOnIgnoredView && handleSwipe(_event.getRawX() - mDownX, _event.getRawY() - mDownY))
				{
					mSwiped = true;
					// The views below lose the gesture they had started.
					final MotionEvent cancel = MotionEvent.obtain(_event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiped)
				{
					mSwiped = false;
					return true;
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(_event);
	}

	/** Opens or closes the menu for a sideways move; true if it did. */
	private boolean handleSwipe(final float _dx, final float _dy)
	{
		final float distance = ConvertFloatToDip.convertDipToPix(getContext(), SWIPE_DISTANCE_DIP);
		// A swipe needs at least SWIPE_DISTANCE_DIP sideways, e.g. 180 px at 3x density, and no
		// more vertical than sideways movement.
		if (Math.abs(_dx) < distance || Math.abs(_dx) < Math.abs(_dy))
		{
			return false;
		}
		// A move to the right opens the left menu, and a move to the left opens the right menu.
		final int direction = _dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
		if (mOpened)
		{
			// Swiping back towards the side the menu came from closes it.
			if (direction != mOpenDirection)
			{
				closeMenu();
				return true;
			}
			// While open, a move further towards the open side is left to the views below.
			return false;
		}
		if (mDisabledSwipeDirections.contains(direction))
		{
			return false;
		}
		openMenu(direction);
		return true;
	}

	private boolean isOnIgnoredView(final MotionEvent _event)
	{
		final Rect rect = new Rect();
		for (View view : mIgnoredViews)
		{
			// Hidden views and views with no visible area never match.
			if (view.isShown() && view.getGlobalVisibleRect(rect)
					&& rect.contains((int) _event.getRawX(), (int) _event.getRawY()))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isOnContent(final MotionEvent _event)
	{
		final Rect rect = new Rect();
		mContent.getHitRect(rect);
		return rect.contains((int) _event.getX(), (int) _event.getY());
	}

	private int getWidthForShift()
	{
		final int width = getWidth();
		// Before the first layout the width is 0, so the display width is used instead.
		return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
	}

	private void animateContent(final float _scale, final float _translationX)
	{
		mContent.animate().scaleX(_scale).scaleY(_scale).translationX(_translationX).setDuration(ANIMATION_DURATION).start();
		if (mShadowVisible && _scale < 1f)
		{
			mShadow.setVisibility(View.VISIBLE);
			// The shadow stays slightly larger than the content, e.g. 0.54 for a scale of 0.5, and
			// never above 1.
			final float shadowScale = Math.min(1f, _scale + 0.04f);
			mShadow.animate().scaleX(shadowScale).scaleY(shadowScale).translationX(_translationX).setDuration(ANIMATION_DURATION).start();
		}
		else
		{
			mShadow.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(ANIMATION_DURATION).start();
			mShadow.setVisibility(View.INVISIBLE);
		}
		// The content is brought to the front last, so it draws over the shadow, and both draw
		// over the menus.
		mShadow.bringToFront();
		mContent.bringToFront();
	}

	/** Told when the menu opens or closes. */
	public interface OnMenuListener
	{
		void openMenu();

		void closeMenu();
	}
}
