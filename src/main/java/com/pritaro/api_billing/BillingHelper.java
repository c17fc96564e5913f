package com.pritaro.api_billing;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.pritaro.global.PurchaseID;
import com.pritaro.listener.BillingHelperListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store in the background for the listing of PurchaseID's treasure or trouble products and
 * hands it to the listener in PurchaseID's order, whatever order the store answers in: the list
 * position decides the subscription length (PurchaseUtil) and the last product is the repeat alert
 * (SkuDetailsConverter).
 */
public class BillingHelper extends AsyncTask<Void, Void, ArrayList<SkuDetails>> {

	private final BillingProcessor mBillingProcessor;
	private final BillingHelperListener mListener;
	private final boolean mIsTreasure;

	public BillingHelper(BillingProcessor _billingProcessor, BillingHelperListener _listener, boolean _isTreasure) {
		mBillingProcessor = _billingProcessor;
		mListener = _listener;
		mIsTreasure = _isTreasure;
	}

	/**
	 * Returns null when the store could not be asked. An empty id list (the trouble ids) is not
	 * asked at all, since the library answers null for it, and gives an empty list.
	 */
	@Override
	protected ArrayList<SkuDetails> doInBackground(Void... params) {
		ArrayList<String> productIds = mIsTreasure ? PurchaseID.getTreasureProductIds() : PurchaseID.getIAmInTroubleIds();
		ArrayList<SkuDetails> ordered = new ArrayList<>();
		if (productIds.isEmpty()) {
			return ordered;
		}

		List<SkuDetails> listing = mBillingProcessor.getPurchaseListingDetails(productIds);
		if (listing == null) {
			// A null listing means the store could not be asked, and the listener gets onError.
			return null;
		}
		for (String productId : productIds) {
			for (SkuDetails skuDetails : listing) {
				if (productId.equals(skuDetails.productId)) {
					ordered.add(skuDetails);
					break;
				}
			}
		}
		// Walks the ids in PurchaseID's order and keeps the first listing for each id. An id the
		// store did not list is left out, so every later product moves up one position.
		return ordered;
	}

	@Override
	protected void onPostExecute(ArrayList<SkuDetails> _skuDetails) {
		if (_skuDetails == null) {
			mListener.onError();
		} else {
			mListener.onSuccess(_skuDetails);
		}
	}
}
