package com.pritaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context _context) {
		this(_context, null);
	}

	public CirclePageIndicator(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(mRadius / 3);
		mPaintStroke.setColor(Color.GRAY);
	}

	@Override
	public void setViewPager(ViewPager _view) {
		if (mViewPager == _view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = _view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager _view, int _initialPosition) {
		setViewPager(_view);
		setCurrentItem(_initialPosition);
	}

	@Override
	public void setCurrentItem(int _item) {
		mViewPager.setCurrentItem(_item);
		mCurrentPage = _item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener _listener) {
		mListener = _listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + mPaintStroke.getStrokeWidth() * 2);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), _widthMeasureSpec),
				resolveSize(height, _heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float spacing = mRadius * 3;
		float startX = getWidth() / 2f - (count - 1) * spacing / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float x = startX + i * spacing;
			if (i == mCurrentPage) {
				_canvas.drawCircle(x, y, mRadius, mPaintFill);
			}
			_canvas.drawCircle(x, y, mRadius, mPaintStroke);
		}
	}

	@Override
	public void onPageScrolled(int _position, float _positionOffset, int _positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(_position, _positionOffset, _positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int _position) {
		mCurrentPage = _position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(_position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int _state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(_state);
		}
	}
}
