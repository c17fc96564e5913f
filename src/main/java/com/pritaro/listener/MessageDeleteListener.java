/*
 * Listener notified with the FLCustomMessage on which delete was clicked.
 */
package com.pritaro.listener;

import com.pritaro.model.FLCustomMessage;

public interface MessageDeleteListener {
	public void onDeleteClicked(FLCustomMessage message);
}
