/*
 * Two genders, each with a drawable and a string parseValue that is an image file name.
 * findByParseValue maps a stored name back to its constant, and getListMap lists the drawables in
 * declaration order.
 */
package com.pritaro.enums;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum Gender {
    /**
     * The constant is spelled MAlE, and code elsewhere must use it as spelled.
     */
    MAlE(R.drawable.icon_picbutton_gender_male, "icon_picbutton_gender_male.png"),
    FEMALE(R.drawable.icon_picbutton_gender_female, "icon_picbutton_gender_female.png");

    int drawableResource;
    String parseValue;

    Gender(int drawableResource, String parseValue) {
        this.drawableResource = drawableResource;
        this.parseValue = parseValue;
    }

    public static Gender findByParseValue(String title) {
        Gender gender = null;

        // Calling equals on the stored name means a null title gives false rather than an
        // exception, so null or any unknown name returns null.
        if (FEMALE.parseValue.equals(title)) {
            gender = FEMALE;
        } else if (MAlE.parseValue.equals(title)) {
            gender = MAlE;
        }

        return gender;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public String getParseValue() {
        return parseValue;
    }

    /**
     * MAlE comes first, so its map is at index 0 and FEMALE's at index 1.
     */
    public static List<HashMap<String,Integer>> getListMap(){
        List<HashMap<String,Integer>> mapsList = new ArrayList<>();

        for (Gender type : Gender.values()) {
            HashMap<String, Integer> data = new HashMap<>();
            data.put("drawable_id", type.getDrawableResource());
            mapsList.add(data);
        }

        return mapsList;
    }
}
