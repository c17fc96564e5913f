/*
 * Event that carries one downloaded FLMessage, given at construction.
 */
package com.pritaro.model_event;

import com.pritaro.model.FLMessage;

public final class MessageDownloadedEvent {

    public FLMessage flMessage;

    public MessageDownloadedEvent(FLMessage _message){
        flMessage = _message;
    }
}
