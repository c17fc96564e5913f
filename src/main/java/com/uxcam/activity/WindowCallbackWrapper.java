/*
 * Because every result comes from the delegate, the window behaves exactly as before; the only
 * added work happens during touch dispatch, before the view hierarchy receives the event. The
 * wrapper holds no state besides the delegate.
 */
package com.uxcam.activity;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.KeyboardShortcutGroup;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.uxcam.SessionManager;

import java.util.List;

/*
 * Wraps a Window.Callback and forwards every event to it;
 * touch events are also passed to the current activity data tracker.
 */
public final class WindowCallbackWrapper implements Window.Callback {

	/**
	 * Must not be null, because each method uses it without a check.
	 */
	Window.Callback delegate;

	public WindowCallbackWrapper(Window.Callback _delegate)
	{
		this.delegate = _delegate;
	}

	@Override
	@SuppressLint("NewApi")
	public final boolean dispatchGenericMotionEvent(MotionEvent event) {

		return this.delegate.dispatchGenericMotionEvent(event);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {

		// Key events skip the tracker; only touches are recorded.
		return this.delegate.dispatchKeyEvent(event);

	}

	@Override
	@SuppressLint("NewApi")
	public final boolean dispatchKeyShortcutEvent(KeyEvent event) {

		return this.delegate.dispatchKeyShortcutEvent(event);

	}

	@Override
	public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

		return this.delegate.dispatchPopulateAccessibilityEvent(event);

	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// The tracker is looked up twice; when SessionManager returns null, recording is skipped
		// but the event is still delivered.
		if (SessionManager.getActivityDataTracker() != null)
		{
			// Runs before the delegate, so a touch is recorded even when the views consume it, and
			// the detectors see events in dispatch order. An exception thrown here would keep the
			// event from reaching the delegate.
			SessionManager.getActivityDataTracker().trackTouch(event);
		}

		// The delegate's return value alone decides whether the touch counts as handled.
		return this.delegate.dispatchTouchEvent(event);
	}

	@Override
	public final boolean dispatchTrackballEvent(MotionEvent event) {
		// Trackball motion is not recorded either.
		return this.delegate.dispatchTrackballEvent(event);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onActionModeFinished(ActionMode mode) {
		this.delegate.onActionModeFinished(mode);

	}

	@Override
	@SuppressLint("NewApi")
	public final void onActionModeStarted(ActionMode mode) {
		this.delegate.onActionModeStarted(mode);
	}

	@Override
	public final void onAttachedToWindow() {
		this.delegate.onAttachedToWindow();
	}

	@Override
	public final void onContentChanged() {
		this.delegate.onContentChanged();
	}

	@Override
	public final boolean onCreatePanelMenu(int featureId, Menu menu) {
		return this.delegate.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public final View onCreatePanelView(int featureId) {
		return this.delegate.onCreatePanelView(featureId);
	}

	@Override
	public final void onDetachedFromWindow() {
		this.delegate.onDetachedFromWindow();
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		return this.delegate.onMenuItemSelected(featureId, item);
	}

	@Override
	public final boolean onMenuOpened(int featureId, Menu menu) {
		return this.delegate.onMenuOpened(featureId, menu);
	}

	@Override
	public final void onPanelClosed(int featureId, Menu menu) {
		this.delegate.onPanelClosed(featureId, menu);
	}

	@Override
	public final boolean onPreparePanel(int featureId, View view, Menu menu) {
		return this.delegate.onPreparePanel(featureId, view, menu);
	}

	@Override
	public final boolean onSearchRequested() {
		return this.delegate.onSearchRequested();
	}

	@Override
	public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		this.delegate.onWindowAttributesChanged(attrs);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		this.delegate.onWindowFocusChanged(hasFocus);
	}

	@Override
	@SuppressLint("NewApi")
	public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return this.delegate.onWindowStartingActionMode(callback);
	}

	/**
	 * These overrides match Window.Callback methods added in later platform levels; the annotation
	 * only silences the NewApi lint check and does not change behavior.
	 */
	@Override
	@SuppressLint("NewApi")
	public final boolean onSearchRequested(SearchEvent searchEvent) {
		return this.delegate.onSearchRequested(searchEvent);
	}

	@Override
	@SuppressLint("NewApi")
	public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return this.delegate.onWindowStartingActionMode(callback, type);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
		this.delegate.onProvideKeyboardShortcuts(data, menu, deviceId);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onPointerCaptureChanged(boolean hasCapture) {
		// Like every other method here, it does nothing before or after the delegate call.
		this.delegate.onPointerCaptureChanged(hasCapture);
	}
}
