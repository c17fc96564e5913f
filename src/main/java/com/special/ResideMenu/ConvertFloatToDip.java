package com.special.ResideMenu;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for the current display.
 */
public abstract class ConvertFloatToDip
{
	/**
	 * Function to convert dp to px
	 * 
	 * @param _context get the context
	 * @param _size value of dp
	 * @return value in px
	 * */
	public static float convertDipToPix(final Context _context, final float _size)
	{
		// px = dp * pixel_density
		final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _size, _context.getResources()
				.getDisplayMetrics());
		// The result is a float; callers that need whole pixels must round or truncate it
		// themselves.
		return px;
	}
}
