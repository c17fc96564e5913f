/*
 * Callback delivering the GroupInfo that was found, or an error with no details.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupInfo;

public interface PrivateGroupCallback {
	public void onPrivateGroupFound(GroupInfo result);
	public void onPrivateGroupError();
}
