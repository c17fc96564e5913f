/*
 * Callback delivering a list of UserInfo objects, or an error message string.
 */
package com.pritaro.listener;

import com.pritaro.model.UserInfo;

import java.util.List;

public interface NearbyGroupMembersCallback {

	public void onSuccess(List<UserInfo> userList);

	public void onFailure(String errroMessage);
}
