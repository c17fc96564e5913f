/*
 * Adds only the two standard constructors, so the platform pager behaviour applies unchanged.
 */
package com.pritaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of a treasure's photos (TouchImageAdapter pages).
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context _context) {
		super(_context);
	}

	public ExtendedViewPager(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
}
