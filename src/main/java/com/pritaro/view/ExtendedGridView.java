package com.pritaro.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of choices that shows all its rows inside a scrolling screen (category and search grids).
 */
public class ExtendedGridView extends ExpandableHeightGridView {

	/**
	 * Every constructor expands the grid, so it measures all rows unless setExpanded(false) is
	 * called afterwards.
	 */
	public ExtendedGridView(Context _context) {
		super(_context);
		setExpanded(true);
	}

	public ExtendedGridView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setExpanded(true);
	}

	public ExtendedGridView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
		setExpanded(true);
	}
}
