/*
 * Callback delivering a list of strings, or the ParseException raised on failure.
 */
package com.pritaro.listener;

import com.parse.ParseException;

import java.util.List;

public interface ApiStringListCallback {
	public void onSuccess(List<String> strings);
	public void onError(ParseException e);
}
