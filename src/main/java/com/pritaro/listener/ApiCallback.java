/*
 * Callback pair reporting an operation's ParseObject result or its ParseException.
 */
package com.pritaro.listener;

import com.parse.ParseException;
import com.parse.ParseObject;

public interface ApiCallback {
	public void onSuccess(ParseObject result);
	public void onError(ParseException e);
}
