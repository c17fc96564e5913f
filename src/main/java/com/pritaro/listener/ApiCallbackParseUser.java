/*
 * Callback reporting a ParseUser result, or the ParseException raised on failure.
 */
package com.pritaro.listener;

import com.parse.ParseException;
import com.parse.ParseUser;

public interface ApiCallbackParseUser {
	public void onSuccess(ParseUser result);
	public void onError(ParseException e);
}
