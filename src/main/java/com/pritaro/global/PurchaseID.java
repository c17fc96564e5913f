package com.pritaro.global;

import com.pritaro.enums.AppFlavor;

import java.util.ArrayList;

/**
 * Holds the store product ids and subscription lengths used for purchases.
 */
public abstract class PurchaseID {

    public static final String PRODUCT_ID_1 = "test_weekly_subscription";
    public static final String PRODUCT_ID_2 = "test_monthly_subscription";
    public static final String PRODUCT_ID_3 = "repeate_alert_1";

    public static final String I_AM_IN_TROUBLE_ID_1 = "android.test.purchased";

    public static final int WEEK = 7;
    public static final int MONTH = 30;
    public static final int TWO_DAYS_SUBSCRIPTION = 72;

    /**
     * The weekly id always comes first and never gets a prefix. In the FINDLOST flavour only, the
     * other two ids get a package prefix. For example, "repeate_alert_1" becomes
     * "com.pritaro.repeate_alert_1".
     */
    public static ArrayList<String> getTreasureProductIds(){
        ArrayList<String> treasureIds = new ArrayList<>();
        treasureIds.add(PRODUCT_ID_1);
        if(AppFlavor.getCurrentAppType() == AppFlavor.FINDLOST) {
            treasureIds.add("com.pritaro."+PRODUCT_ID_2);
            treasureIds.add("com.pritaro."+PRODUCT_ID_3);
        }else{
            treasureIds.add(PRODUCT_ID_2);
            treasureIds.add(PRODUCT_ID_3);
        }
        return treasureIds;
    }

    /**
     * This always returns an empty list, so callers receive no ids from it.
     */
    public static ArrayList<String> getIAmInTroubleIds() {
        ArrayList<String> treasureIds = new ArrayList<>();
        return treasureIds;
    }
}
