/*
 * Listener notified with the Treasure on which delete was clicked.
 */
package com.pritaro.listener;

import com.pritaro.model.Treasure;

public interface TreasureDeleteListener {
	public void onDeleteClicked(Treasure treasure);
}
