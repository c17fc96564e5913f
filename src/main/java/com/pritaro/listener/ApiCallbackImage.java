/*
 * Callback receiving raw image bytes on success, or an error message string.
 */
package com.pritaro.listener;

public interface ApiCallbackImage {
	public void onSuccess(byte[] byteArray);
	
	public void onFailure(String errorMessage);
}
