/*
 * Callback delivering a list of Treasure items, or an error string on failure.
 */
package com.pritaro.listener;

import com.pritaro.model.Treasure;

import java.util.List;

public interface OnItemsLoadCallback {
    public void onSuccess(List<Treasure> items);
    public void onFailure(String error);
}
