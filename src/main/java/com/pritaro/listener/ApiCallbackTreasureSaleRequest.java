/*
 * Callback signalling only whether a transaction succeeded or failed, carrying no data.
 */
package com.pritaro.listener;

public interface ApiCallbackTreasureSaleRequest {
	public void onTransactionSuccess();
	public void onTransactionFailed();
}
