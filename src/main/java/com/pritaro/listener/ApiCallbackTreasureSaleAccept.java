/*
 * Callback reporting the accepted TreasureSale, or a failure carrying no details.
 */
package com.pritaro.listener;

import com.pritaro.model.TreasureSale;

public interface ApiCallbackTreasureSaleAccept {
	public void onAcceptSuccess(TreasureSale sale);
	public void onAcceptFailed();
}
