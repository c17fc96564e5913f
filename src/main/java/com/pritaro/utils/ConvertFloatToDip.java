/*
 * Converts a size in dp to pixels using the display density; for example, 10 dp at density 2.0
 * gives 20 px.
 */
package com.pritaro.utils;

import android.content.Context;
import android.util.TypedValue;

public abstract class ConvertFloatToDip {

    public static float convertDipToPix(Context _context, float _size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _size,
                _context.getResources().getDisplayMetrics());
        return px;
    }
}
