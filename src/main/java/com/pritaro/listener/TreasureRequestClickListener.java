package com.pritaro.listener;

import com.pritaro.model.Treasure;

/**
 * Listener receiving the Treasure for which accept or reject was clicked.
 */
public interface TreasureRequestClickListener {
	public void onAcceptClicked(Treasure treasure);
	public void onRejectClicked(Treasure treasure);
}
