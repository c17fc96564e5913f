package com.pritaro.listener;

import com.pritaro.model.GroupInfo;

import java.util.List;

/**
 * Callback delivering a list of GroupInfo objects, or an error message string.
 */
public interface UserGroupCallback {

	public void onSuccess(List<GroupInfo> list);

	public void onFailure(String errorMessage);

}
