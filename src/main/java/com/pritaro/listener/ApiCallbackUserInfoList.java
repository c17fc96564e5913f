/*
 * Callback delivering a list of UserInfo objects, or an error message string.
 */
package com.pritaro.listener;

import com.pritaro.model.UserInfo;

import java.util.List;

public interface ApiCallbackUserInfoList {
	public void onUserInfoListReady(List<UserInfo> result);
	public void onUserInfoListError(String errorMessage);
}
