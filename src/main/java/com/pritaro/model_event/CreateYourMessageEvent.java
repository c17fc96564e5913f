/*
 * Event that carries one message string, set at construction.
 */
package com.pritaro.model_event;

public final class CreateYourMessageEvent {

    public String message;

    public CreateYourMessageEvent(String _message) {
        message = _message;
    }
}
