/*
 * Callback delivering a list of GroupInfo objects, or the ParseException raised on failure.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupInfo;
import com.parse.ParseException;

import java.util.List;

public interface GroupAdminListCallback {
		
	public void onSuccess(List<GroupInfo> groups);
	public void onError(ParseException e);
}
