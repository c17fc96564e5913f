/*
 * Callback returning an integer count, or an error message string on failure.
 */
package com.pritaro.listener;

public interface ApiCountCallback {
	public void onSuccess(int count);
	public void onFailure(String errorMessage);
}
