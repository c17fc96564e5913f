package com.pritaro.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default faces (e.g. "MONOSPACE") with a font from the assets, so every
 * view whose theme or style asks for that face draws with the asset font.
 */
public abstract class FontsOverride {

    private static final String TAG = "FontsOverride";

    public static void setDefaultFont(Context _context, String _staticTypefaceFieldName, String _fontAssetName) {
        Typeface regular = Typeface.createFromAsset(_context.getAssets(), _fontAssetName);
        replaceFont(_staticTypefaceFieldName, regular);
    }

    private static void replaceFont(String _staticTypefaceFieldName, Typeface _newTypeface) {
        try {
            Field staticField = Typeface.class.getDeclaredField(_staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, _newTypeface);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "No typeface " + _staticTypefaceFieldName, e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot replace typeface " + _staticTypefaceFieldName, e);
        }
    }
}
