package com.pritaro.utils;

import com.pritaro.model.Treasure;

public abstract class TreasureEditorHelper {

    /**
     * The name a treasure is shown by, as Treasure.getTitle() builds it.
     */
    public static String getTreasureName(Treasure _treasure) {
        return _treasure.getTitle();
    }
}
