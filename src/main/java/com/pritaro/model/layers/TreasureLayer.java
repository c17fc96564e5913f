/*
 * Keeps one shared list of treasures, written by setTreasures and read by getTreasures. The list
 * is held by reference and is null until it is first set.
 */
package com.pritaro.model.layers;

import android.content.Context;

import com.pritaro.model.Treasure;

import java.util.List;

public class TreasureLayer {

    private static TreasureLayer sInstance;

    private List<Treasure> mListOfTreasure;

    private Context mContext;

    private TreasureLayer(Context _context) {
        mContext = _context;
    }

    /**
     * Creates the single instance lazily and keeps the application context, so an activity passed
     * in is not retained.
     */
    public static TreasureLayer getInstance(Context _context) {
        if (sInstance == null) {
            sInstance = new TreasureLayer(_context.getApplicationContext());
        }
        return sInstance;
    }

    public void setTreasures(List<Treasure> _list) {
        mListOfTreasure = _list;
    }

    public List<Treasure> getTreasures() {
        return mListOfTreasure;
    }
}
