/*
 * Carries an error as text. The ParseException constructor stores the exception's toString()
 * result, so the exception must not be null.
 */
package com.pritaro.model_event;

import com.parse.ParseException;

public final class ErrorEvent {

    public String exception;

    public ErrorEvent(ParseException _exception) {
        exception = _exception.toString();
    }

    public ErrorEvent(String _exception) {
        exception = _exception;
    }
}
