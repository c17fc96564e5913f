package com.pritaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, is as tall as all its rows, so it can sit inside a ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean mExpanded;

	public ExpandableHeightGridView(Context _context) {
		super(_context);
	}

	public ExpandableHeightGridView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public ExpandableHeightGridView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Takes effect on the next measure pass; no layout is requested here.
	 */
	public void setExpanded(boolean _expanded) {
		mExpanded = _expanded;
	}

	@Override
	protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
		if (mExpanded) {
			// The largest height an AT_MOST spec can carry: the grid measures every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(_widthMeasureSpec, expandSpec);
			// Writing the measured height into the layout params keeps the full height on later
			// layouts. The height must be known here, so the params must already be set.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
		}
	}
}
