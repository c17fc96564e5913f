package com.pritaro.listener;

import com.pritaro.model.TreasureSale;

import java.util.List;

/**
 * Callback delivering a list of TreasureSale history entries, or failure without details.
 */
public interface TreasureHistoryCallback {
	public void onHistoryReady(List<TreasureSale> result);
	public void onHistoryFailed();
}
