package com.special.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritaro.R;

/**
 * One entry of the ResideMenu: an icon, a title and a count badge. An icon or title of 0 is left
 * empty, so (context, 0, 0) gives a blank spacer entry.
 */
public class ResideMenuItem extends LinearLayout
{
	private ImageView mIcon;
	private TextView mTitle;
	private TextView mCount;

	public ResideMenuItem(final Context _context, final int _iconRes, final int _titleRes)
	{
		super(_context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 10 dip above and below, e.g. 30 px at 3x density, and no side padding.
		final int padding = (int) ConvertFloatToDip.convertDipToPix(_context, 10);
		setPadding(0, padding, 0, padding);
		// The item layout must hold iv_icon, tv_title and tv_count.
		LayoutInflater.from(_context).inflate(R.layout.residemenu_item, this);
		mIcon = (ImageView) findViewById(R.id.iv_icon);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mCount = (TextView) findViewById(R.id.tv_count);
		if (_iconRes != 0)
		{
			mIcon.setImageResource(_iconRes);
		}
		if (_titleRes != 0)
		{
			mTitle.setText(_titleRes);
		}
	}

	/**
	 * Shows the number on the badge; 0 or less hides the badge.
	 */
	public void setCount(final int _count)
	{
		// The text is set only when the badge shows, so a hidden badge keeps its last number.
		if (_count > 0)
		{
			mCount.setText(String.valueOf(_count));
			mCount.setVisibility(View.VISIBLE);
		}
		else
		{
			mCount.setVisibility(View.GONE);
		}
	}
}
