/*
 * Listener receiving the SkuDetails list from the billing library, or an error without details.
 */
package com.pritaro.listener;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;

public interface BillingHelperListener {
	public void onSuccess(ArrayList<SkuDetails> skuDetailList);

	public void onError();
}
