/*
 * Adds a tap-to-clear icon at the end of an EditText. init makes the view its own touch, focus and
 * text listener. Focus changes and text edits show or hide the icon in the right compound-drawable
 * slot. onTouch treats a finger lifted inside the icon's strip as a request to empty the field.
 */
package com.pritaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its end. The button shows while the field has focus and text; a
 * tap on it empties the field.
 */
public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;

	public ClearableEditText(Context _context) {
		super(_context);
		init();
	}

	public ClearableEditText(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		init();
	}

	public ClearableEditText(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		init();
	}

	private void init() {
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is square at 1.5 times the text size; a 32px text size gives a 48px icon.
		// Bounds must be set because setCompoundDrawables draws with the drawable's own bounds.
		int size = (int) (getTextSize() * 1.5f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		setOnTouchListener(this);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	private void setClearIconVisible(boolean _visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Slots 0, 1 and 3 (left, top, bottom) are passed back unchanged, so only the end icon
		// changes.
		setCompoundDrawables(drawables[0], drawables[1], _visible ? mClearDrawable : null, drawables[3]);
	}

	private boolean isClearIconVisible() {
		// Visibility is read back from slot 2 rather than kept in a flag.
		return getCompoundDrawables()[2] != null;
	}

	@Override
	public boolean onTouch(View _view, MotionEvent _event) {
		// The hit strip starts at width minus right padding minus the icon's intrinsic width; with
		// width 400, padding 16 and width 48, x must exceed 336. Down and move events inside the
		// strip are consumed too, and only the up clears.
		if (isClearIconVisible() && _event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
			if (_event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View _view, boolean _hasFocus) {
		// The icon shows only when the field has focus and is not empty.
		setClearIconVisible(_hasFocus && length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {
	}

	@Override
	public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
		// Text set while unfocused leaves the icon as it is.
		if (isFocused()) {
			setClearIconVisible(_s.length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable _s) {
	}
}
