/*
 * Callback reporting the rejected TreasureSale, or a failure carrying no details.
 */
package com.pritaro.listener;

import com.pritaro.model.TreasureSale;

public interface ApiCallbackTreasureSaleReject {
	public void onRejectSuccess(TreasureSale sale);
	public void onRejectFailed();
}
