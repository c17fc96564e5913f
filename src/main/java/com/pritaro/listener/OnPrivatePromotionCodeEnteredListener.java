/*
 * Listener receiving the promotion code string once one is entered.
 */
package com.pritaro.listener;

public interface OnPrivatePromotionCodeEnteredListener {
    public void onPromotionCodeEntered(String _code);
}
