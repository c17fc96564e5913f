/*
 * Event that carries a downloaded product list and a flag; mIsTrouble set to true marks the list
 * as the trouble list.
 */
package com.pritaro.model_event;

import com.pritaro.model.ProductDetail;

import java.util.ArrayList;

public final class SkuDetailsIsDownloaded {

    public ArrayList<ProductDetail> mProductList;
    public boolean mIsTrouble;

    public SkuDetailsIsDownloaded(ArrayList<ProductDetail> _productDetails, boolean _isTrouble) {
        mProductList = _productDetails;
        mIsTrouble = _isTrouble;
    }
}
