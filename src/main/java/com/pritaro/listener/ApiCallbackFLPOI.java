/*
 * Callback delivering a list of FLPOI objects, or the ParseException that prevented it.
 */
package com.pritaro.listener;

import com.pritaro.model.FLPOI;
import com.parse.ParseException;

import java.util.List;

public interface ApiCallbackFLPOI {
	public void onSuccessPOI(List<FLPOI> pois);
	public void onErrorPOI(ParseException e);
}
