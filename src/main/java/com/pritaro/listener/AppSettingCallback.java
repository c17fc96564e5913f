/*
 * Callback receiving an AppSetting on success, or an error description string.
 */
package com.pritaro.listener;

import com.pritaro.model.AppSetting;

public interface AppSettingCallback {
	
	public void onSuccess (AppSetting setting);

	public void onFailure (String errorDescription);
}
