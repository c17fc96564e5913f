/*
 * Callback delivering a list of FLMessage objects, or the ParseException if the operation failed.
 */
package com.pritaro.listener;

import com.pritaro.model.FLMessage;
import com.parse.ParseException;

import java.util.List;

public interface ApiCallbackMessageList {
	public void onSuccessMessages(List<FLMessage> messageList);
	public void onErrorMessages(ParseException e);
}
