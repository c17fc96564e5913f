/*
 * Retrofit call that sends target language and text as query parameters, answering asynchronously
 * through a callback.
 */
package com.pritaro;

import com.pritaro.model.ResponseObject;

import retrofit.Callback;
import retrofit.http.Query;

public interface TranslateApi {

    public void getTranslation(@Query("target") String lang, @Query("q") String textToTranslate, Callback<ResponseObject> response);


}
