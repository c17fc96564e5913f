/*
 * Public data holder for a purchasable product, filled either from the billing library's
 * SkuDetails or from explicit values. Each constructor that fills a title also trims it.
 */
package com.pritaro.model;

import com.anjlab.android.iab.v3.SkuDetails;

public final class ProductDetail {
    public String title;
    public String currency;
    public String productId;
    public String description;
    public int price;
    public boolean isCreateYourMessage = false;
    public boolean isRepeatAlart;

    public ProductDetail() {
    }

    /**
     * A null SkuDetails leaves every field at its default and skips the title trim.
     */
    public ProductDetail(SkuDetails _skuDetails) {
        if (_skuDetails != null) {
            title = _skuDetails.title;
            currency = _skuDetails.currency;
            productId = _skuDetails.productId;
            description = _skuDetails.description;
            // The decimal price is truncated to a whole number, so 4.99 becomes 4.
            price = _skuDetails.priceValue.intValue();
            fixTitle();
        }
    }

    /**
     * The product id stays null when built from explicit values.
     */
    public ProductDetail(String _title, String _currency, String _description, int _price) {
        title = _title;
        currency = _currency;
        price = _price;
        description = _description;
        fixTitle();
    }

    public ProductDetail(String _title, String _currency, String _description, int _price, boolean _isMessage) {
        title = _title;
        currency = _currency;
        price = _price;
        description = _description;
        isCreateYourMessage = _isMessage;
        fixTitle();
    }

    // Keeps only the part of the title before the first '('.
    private final void fixTitle() {
        // A title with no '(' stays whole, and the space before the bracket is kept, so "Gold Pack
        // (Shop)" becomes "Gold Pack ".
        title = title.split("\\(")[0];
    }

}
