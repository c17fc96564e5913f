/*
 * Callback receiving one GroupInfo on success, or an error message string.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupInfo;

public interface GroupInfoCallback {

	public void onSuccess(GroupInfo info);
	
	public void onFailure(String errorMessage);
	 
}
