package com.pritaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to a circle.
 */
public class CircularImageView extends ImageView {

	private final Path mClipPath = new Path();

	public CircularImageView(Context _context) {
		super(_context);
	}

	public CircularImageView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public CircularImageView(Context _context, AttributeSet _attrs, int _defStyle) {
		super(_context, _attrs, _defStyle);
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		mClipPath.reset();
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		int count = _canvas.save();
		_canvas.clipPath(mClipPath);
		super.onDraw(_canvas);
		_canvas.restoreToCount(count);
	}
}
