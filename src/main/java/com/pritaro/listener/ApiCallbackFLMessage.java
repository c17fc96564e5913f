/*
 * Callback receiving one FLMessage on success or a ParseException on failure.
 */
package com.pritaro.listener;

import com.pritaro.model.FLMessage;
import com.parse.ParseException;

public interface ApiCallbackFLMessage {
	public void onSuccessFlMessage(FLMessage result);
	public void onErrorFlMessage(ParseException e);
}
