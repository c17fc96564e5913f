/*
 * Hides the soft keyboard for a window through the system input method service, which is held in
 * one shared instance.
 */
package com.pritaro.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
	private InputMethodManager mInputMethodManager;

	private static KeyboardHelper sInstance;

	public KeyboardHelper(Context _context) {
		mInputMethodManager = (InputMethodManager) _context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The first caller's context fixes the service used by every later call; contexts passed later
	 * are ignored.
	 */
	public static KeyboardHelper getInstance(Context _context) {
		if (sInstance == null) {
			sInstance = new KeyboardHelper(_context);
		}
		return sInstance;
	}

	public void hideKeyboard(IBinder _ibinder) {
		mInputMethodManager.hideSoftInputFromWindow(_ibinder, 0);
	}

}
