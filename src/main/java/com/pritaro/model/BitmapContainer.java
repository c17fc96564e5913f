/*
 * Keeps one bitmap in a static slot shared across the process; each set replaces the previous
 * bitmap and clear empties the slot.
 */
package com.pritaro.model;

import android.graphics.Bitmap;

public abstract class BitmapContainer {
	private static Bitmap sBitmap;

	public static void setBitmap(Bitmap _bitmap) {
		BitmapContainer.sBitmap = _bitmap;
	}

	public static Bitmap getBitmap() {
		return sBitmap;
	}
	
	public static void clearBitmap() {
		sBitmap = null;
	}
}
