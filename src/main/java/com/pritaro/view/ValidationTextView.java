/*
 * A centred label with white text whose background shows a state: green when valid, red otherwise.
 * The state comes first from the isValid XML attribute and can later be changed through
 * setValidPurchase, which repaints at once.
 */
package com.pritaro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pritaro.R;

public class ValidationTextView extends TextView {

	private Context mContext;
	private boolean mIsValid;
	
	public ValidationTextView(Context _context) {
		this(_context, null);		
	}
	
	public ValidationTextView(Context _context, AttributeSet _attrs) {
		this(_context, _attrs, 0);		
	}
	
	/**
	 * The attribute must be read before the background is set, or the first paint would always use
	 * the default red.
	 */
	public ValidationTextView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		mContext = _context;
		readAttributset(_attrs);	
		setBackgrounColorDependsOnValid();
		setTextColor(getResources().getColor(R.color.white));
		setGravity(Gravity.CENTER);
	}
	
	public void setValidPurchase(boolean _isValid) {
		mIsValid = _isValid;
		setBackgrounColorDependsOnValid();
	}
	
	private void setBackgrounColorDependsOnValid() {
		if (mIsValid) {
			setBackgroundColor(getResources().getColor(R.color.green));
		} else {
			setBackgroundColor(getResources().getColor(R.color.red));
		}
	}
	
	/**
	 * The typed array is recycled in finally so it is released even if reading the value fails.
	 */
	private void readAttributset(AttributeSet _attrs) {
		TypedArray typedArray = mContext.obtainStyledAttributes(_attrs, R.styleable.ValidationTextView);
        try {
        	// A missing value counts as not valid.
        	mIsValid = typedArray.getBoolean(R.styleable.ValidationTextView_isValid, false);
        } finally {
        	typedArray.recycle();
        }
	}
}
