/*
 * Callback delivering a list of GroupMessage objects, or the ParseException if the operation
 * failed.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupMessage;
import com.parse.ParseException;

import java.util.List;

public interface ApiCallbackGroupMessageList {
	public void onSuccessGroupMessage(List<GroupMessage> messageList);
	public void onErrorGroupMessage(ParseException e);
}
