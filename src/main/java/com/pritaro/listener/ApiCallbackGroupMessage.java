/*
 * Callback reporting a single GroupMessage result, or the ParseException raised on failure.
 */
package com.pritaro.listener;

import com.pritaro.model.GroupMessage;
import com.parse.ParseException;

public interface ApiCallbackGroupMessage {
	public void onSuccessGroupMessage(GroupMessage result);
	public void onErrorGroupMessage(ParseException e);
}
