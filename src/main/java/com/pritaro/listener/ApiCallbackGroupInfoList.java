/*
 * Callback handing over a GroupInfo list, or signalling failure without details.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupInfo;

import java.util.List;

public interface ApiCallbackGroupInfoList {
	public void onGroupListReady(List<GroupInfo> result);
	public void onGroupListFailed();
}
