/*
 * Six eye colors, each with a drawable and an integer parseValue from 0 to 5 matching its
 * declaration order. findByParseValue maps a stored integer back to its constant, and getListMap
 * lists the drawables in the same order, so a list position equals that entry's parseValue.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum EyeColor {
    BLACK(R.drawable.colors_human_black, 0),
    DARK_BROWN(R.drawable.colors_human_brown_dark, 1),
    LIGHT_BROWN(R.drawable.colors_human_brown_light, 2),
    GRAY(R.drawable.colors_human_gray, 3),
    BLUE(R.drawable.colors_human_blue, 4),
    GREEN(R.drawable.colors_human_green, 5);

    int drawableResource;
    /**
     * These codes are this enum's own: LIGHT_BROWN is 2 here but 3 in HairColor.
     */
    int parseValue;

    EyeColor(int drawableResource, int parseValue) {
        this.drawableResource = drawableResource;
        this.parseValue = parseValue;
    }

    /**
     * For example, 4 gives BLUE; any value outside 0 to 5 gives null.
     */
    public static EyeColor findByParseValue(int parseValue) {
        EyeColor eyeColor = null;

        if (BLACK.parseValue == parseValue) {
            eyeColor = BLACK;
        } else if (DARK_BROWN.parseValue == parseValue) {
            eyeColor = DARK_BROWN;
        } else if (LIGHT_BROWN.parseValue == parseValue) {
            eyeColor = LIGHT_BROWN;
        } else if (GRAY.parseValue == parseValue) {
            eyeColor = GRAY;
        } else if (BLUE.parseValue == parseValue) {
            eyeColor = BLUE;
        } else if (GREEN.parseValue == parseValue) {
            eyeColor = GREEN;
        }

        return eyeColor;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public int getParseValue() {
        return parseValue;
    }

    /**
     * Builds a new list on each call, holding one map per color with just the drawable_id key, in
     * declaration order.
     */
    public static List<HashMap<String, Integer>> getListMap() {
        List<HashMap<String, Integer>> mapsList = new ArrayList<HashMap<String, Integer>>();
        for (EyeColor type : EyeColor.values()) {
            HashMap<String, Integer> data = new HashMap<String, Integer>();
            data.put("drawable_id", type.getDrawableResource());
            mapsList.add(data);
        }

        return mapsList;
    }
}
