/*
 * Describes each build variant of the app by name, URL, intro image URL and category id, and picks
 * the variant matching BuildConfig.FLAVOR. The choice is made once by getCurrentAppType and cached
 * in a static field. Category ids come from the Category enum's constants.
 */
package com.pritaro.enums;

import com.pritaro.BuildConfig;

public enum AppFlavor {
    FINDLOST("findlost24", "http://app-one.example", "http://files.parsetfss.com/YOUR_PARSE_FILE_KEY/tfss-YOUR_FILE_ID-file"),
    KEROAC("keroac", "http://app-two.example", "http://ibin.co/2YuNBwEwtNZz", Category.VEHICLE_CATEGORY_ID),
    PETRYST("petryst", "http://app-three.example", "http://s16.postimg.org/4h7dfiuvp/vehicle_intro.jpg", Category.ANIMAL_CATEGORY_ID);

    /**
     * Set once by getCurrentAppType and then returned as is.
     */
    private static AppFlavor sAppFlavor;
    private final String mName;
    private final String mUrl;
    private final String mImageUrl;
    private final int mCategoryId;

    /**
     * Without an explicit id the category is Category.ALL_CATEGORY_ID (0), which FINDLOST gets
     * here.
     */
    AppFlavor(String name, String url, String imageUrl) {
        this(name, url, imageUrl, Category.ALL_CATEGORY_ID);
    }

    AppFlavor(String name, String url, String imageUrl, int categoryId) {
        this.mName = name;
        this.mUrl = url;
        this.mCategoryId = categoryId;
        this.mImageUrl = imageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * FINDLOST falls through the switch and keeps the empty suffix; PETRYST yields ".petryst" and
     * KEROAC ".keroac", a dot plus the name.
     */
    public String getSuffix() {
        String suffix = "";

        switch (this) {
            case PETRYST:
                suffix = "." + mName;
                break;
            case KEROAC:
                suffix = "." + mName;
                break;
        }

        return suffix;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public static AppFlavor getCurrentAppType() {
        if (sAppFlavor == null) {
            // The second null test inside the lock stops two threads that both passed the first
            // test from each running initAppFlavor.
            synchronized (AppFlavor.class) {
                if (sAppFlavor == null) {
                    sAppFlavor = initAppFlavor();
                }
            }
        }

        return sAppFlavor;
    }

    private static AppFlavor initAppFlavor() {
        // FINDLOST is the default for any flavor other than exactly "Petryst" or "Keroac"; the
        // comparison is case-sensitive.
        AppFlavor appFlavor = FINDLOST;

        if ("Petryst".equals(BuildConfig.FLAVOR)) {
            appFlavor = PETRYST;
        } else if ("Keroac".equals(BuildConfig.FLAVOR)) {
            appFlavor = KEROAC;
        }

        return appFlavor;
    }
}
