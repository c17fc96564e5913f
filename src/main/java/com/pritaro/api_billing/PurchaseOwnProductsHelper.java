package com.pritaro.api_billing;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.List;

/**
 * Consumes, in the background, every product the store still lists as owned, so that each one can
 * be bought again: products are consumables, consumed right after purchase, and one can stay owned
 * only when that consume did not happen.
 */
public class PurchaseOwnProductsHelper extends AsyncTask<Void, Void, Void> {

	private final BillingProcessor mBillingProcessor;

	public PurchaseOwnProductsHelper(BillingProcessor _billingProcessor) {
		mBillingProcessor = _billingProcessor;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<String> ownedProducts = mBillingProcessor.listOwnedProducts();
		// Each owned id is consumed in turn. The result of one consume is not checked, so a
		// failure does not stop the ones after it.
		for (String productId : ownedProducts) {
			mBillingProcessor.consumePurchase(productId);
		}
		return null;
	}
}
