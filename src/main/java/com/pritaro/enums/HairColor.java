/*
 * Seven hair colors, each with a string, a drawable and an integer parseValue from 0 to 6 in
 * declaration order. findByParseValue maps a stored integer back to its constant, and getListMap
 * lists drawables and strings in the same order, so a list position equals parseValue.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum HairColor {
    /**
     * These codes are this enum's own: LIGHT_BROWN is 3 here but 2 in EyeColor, so codes from the
     * two enums cannot be swapped.
     */
    BLACK(R.string.black, R.drawable.colors_human_black, 0),
    DARK_BROWN(R.string.darkBrown, R.drawable.colors_human_brown_dark, 1),
    BROWN(R.string.brown, R.drawable.colors_human_brown, 2),
    LIGHT_BROWN(R.string.lightBrown, R.drawable.colors_human_brown_light, 3),
    RED(R.string.red, R.drawable.colors_human_red, 4),
    BLOND(R.string.blond, R.drawable.colors_human_blond, 5),
    GREYISH(R.string.greyish, R.drawable.colors_human_greyish, 6);

    int stringResource;
    int drawableResource;
    int parseValue;

    HairColor(int stringResource, int drawableResource, int parseValue) {
        this.stringResource = stringResource;
        this.drawableResource = drawableResource;
        this.parseValue = parseValue;
    }

    /**
     * For example, 3 gives LIGHT_BROWN; any value outside 0 to 6 gives null.
     */
    public static HairColor findByParseValue(int parseValue) {
        HairColor type = null;

        if (BLACK.parseValue == parseValue) {
            type = BLACK;
        } else if (DARK_BROWN.parseValue == parseValue) {
            type = DARK_BROWN;
        } else if (BROWN.parseValue == parseValue) {
            type = BROWN;
        } else if (LIGHT_BROWN.parseValue == parseValue) {
            type = LIGHT_BROWN;
        } else if (RED.parseValue == parseValue) {
            type = RED;
        } else if (BLOND.parseValue == parseValue) {
            type = BLOND;
        } else if (GREYISH.parseValue == parseValue) {
            type = GREYISH;
        }

        return type;
    }

    public int getStringResource() {
        return stringResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public int getParseValue() {
        return parseValue;
    }

    /**
     * Builds a new list on each call; each map holds drawable_id and string_id, in declaration
     * order.
     */
    public static List<HashMap<String, Integer>> getListMap() {
        List<HashMap<String, Integer>> mapsList = new ArrayList<HashMap<String, Integer>>();
        for (HairColor type : HairColor.values()) {
            HashMap<String, Integer> data = new HashMap<String, Integer>();
            data.put("drawable_id", type.getDrawableResource());
            data.put("string_id", type.getStringResource());
            mapsList.add(data);
        }

        return mapsList;
    }
}
