package com.pritaro.listener;

import com.pritaro.model.UserInfo;

/**
 * Callback receiving one UserInfo on success, or an error message string.
 */
public interface UserInfoCallback {

	public void onSuccess(UserInfo info);

	public void onFailure(String errorMessage);
}
