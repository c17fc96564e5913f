/*
 * Callback returning a list of GroupMember objects, or a failure with no cause.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupMember;

import java.util.List;

public interface ApiCallbackGroupMember {
	public void onGroupMemberSuccess(List<GroupMember> result);
	public void onGroupMemberError();
}
