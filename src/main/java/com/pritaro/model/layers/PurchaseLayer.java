/*
 * Holds, in one shared instance, the product lists for the treasure and trouble screens. A list
 * counts as downloaded once its setter has run, that is, once it is non-null. setTroubleList
 * stores the given list and then appends five free entries built from string resources. getList
 * and isListDownloaded pick one of the two lists with a single boolean.
 */
package com.pritaro.model.layers;

import android.content.Context;

import com.pritaro.R;
import com.pritaro.model.ProductDetail;

import java.util.ArrayList;

public class PurchaseLayer {

    private static PurchaseLayer sInstance;

    private ArrayList<ProductDetail> mTreasureProducts;

    private ArrayList<ProductDetail> mTroubleProducts;

    private Context mContext;


    private PurchaseLayer(Context _context) {
        mContext = _context;
    }

    /**
     * Lazy singleton without locking. The Context from the first call is kept, and contexts passed
     * on later calls are ignored.
     */
    public static PurchaseLayer get(Context _context) {
        if (sInstance == null) {
            sInstance = new PurchaseLayer(_context);
        }
        return sInstance;
    }

    public ArrayList<ProductDetail> getTreasureProductList() {
        return mTreasureProducts;
    }

    /**
     * true selects the treasure list and false the trouble list. The result is null until the
     * matching setter has run.
     */
    public ArrayList<ProductDetail> getList(boolean _isTreasure) {
        return _isTreasure ? getTreasureProductList() : getTroubleProductList();
    }


    public ArrayList<ProductDetail> getTroubleProductList() {
        return mTroubleProducts;
    }

    public void setTreasureList(ArrayList<ProductDetail> _list) {
        mTreasureProducts = _list;
    }

    public boolean isListDownloaded(boolean _isTreasure) {
        return _isTreasure ? isTreasureListDownloaded() : isTroubleListDownloaded();
    }


    /**
     * The list is stored by reference, so the five entries below go onto the caller's own list,
     * and _list must not be null. Each entry uses the free price string and a price value of 0.
     */
    public void setTroubleList(ArrayList<ProductDetail> _list) {
        mTroubleProducts = _list;
        mTroubleProducts.add(new ProductDetail(mContext.getString(R.string.i_am_in_trouble_option_1),
                mContext.getString(R.string.free),
                mContext.getString(R.string.i_am_in_trouble_option_1_details),
                0));
        mTroubleProducts.add(new ProductDetail(mContext.getString(R.string.i_am_in_trouble_option_2),
                mContext.getString(R.string.free),
                mContext.getString(R.string.i_am_in_trouble_option_2_details),
                0));
        mTroubleProducts.add(new ProductDetail(mContext.getString(R.string.i_am_in_trouble_option_3),
                mContext.getString(R.string.free),
                mContext.getString(R.string.i_am_in_trouble_option_3_details),
                0));

        mTroubleProducts.add(new ProductDetail(mContext.getString(R.string.i_am_in_trouble_option_4),
                mContext.getString(R.string.free),
                mContext.getString(R.string.i_am_in_trouble_option_4_details),
                0));

        // Unlike the four options above, this entry has no details text and passes an extra true
        // flag.
        mTroubleProducts.add(new ProductDetail(mContext.getString(R.string.create_your_help_message),
                mContext.getString(R.string.free),
                null,
                0,
                true));
    }

    /**
     * Null means not set yet; an empty list still counts as downloaded.
     */
    public boolean isTreasureListDownloaded() {
        return mTreasureProducts != null;
    }

    public boolean isTroubleListDownloaded() {
        return mTroubleProducts != null;
    }
}
