/*
 * Callback reporting a boolean admin flag, or the ParseException raised on failure.
 */
package com.pritaro.listener;

import com.parse.ParseException;

public interface GroupAdminCallback {
	public void onSuccess(boolean isAdmin);
	public void onError(ParseException e);
}
