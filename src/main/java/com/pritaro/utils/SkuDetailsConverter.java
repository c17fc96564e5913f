/*
 * Turns billing SKU details into the app's ProductDetail list.
 */
package com.pritaro.utils;

import android.content.Context;

import com.anjlab.android.iab.v3.SkuDetails;
import com.pritaro.R;
import com.pritaro.model.ProductDetail;

import java.util.ArrayList;

public abstract class SkuDetailsConverter {
	
	/**
	 * Keeps the input order and marks only the last product as the repeat alert, replacing its
	 * description with a string resource. An empty input gives an empty list.
	 */
	public static ArrayList<ProductDetail> convert(ArrayList<SkuDetails> _list,
			Context _context) {
		ArrayList<ProductDetail> productDetails = new ArrayList<>();
		for (SkuDetails model : _list) {
			ProductDetail productDetail = new ProductDetail(model);
			productDetails.add(productDetail);
		}

		if (productDetails.size() > 0) {
			productDetails.get(productDetails.size() - 1).isRepeatAlart = true;
			productDetails.get(productDetails.size() - 1).description = _context
					.getString(R.string.repeat_alert_description);
		}

		return productDetails;
	}
	
	/**
	 * Sets the first two entries to price 0 with day and week subscription titles. It gives every
	 * entry the free currency text and a description built from its title.
	 */
	@SuppressWarnings("unused")
	private static void debugMode(ArrayList<ProductDetail> _list, Context _context) {
		for (int i = 0; i < _list.size(); i++) {
			ProductDetail productDetail = _list.get(i);
			if (i == 0) {
				productDetail.price = 0;
				productDetail.title = _context
						.getString(R.string.day_subscription);
			} else if (i == 1) {
				productDetail.price = 0;
				productDetail.title = _context
						.getString(R.string.week_subscription);
			}

			productDetail.currency = _context.getString(R.string.free);
			productDetail.description = _context.getString(
					R.string.subscription_details, productDetail.title);
		}
	}
}
