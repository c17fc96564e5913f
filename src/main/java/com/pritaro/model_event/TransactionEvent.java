package com.pritaro.model_event;

/**
 * Carries no data; only the event type itself signals something.
 */
public class TransactionEvent {

    public TransactionEvent() {
        // ON NOT CONTAIN DATA
    }
}
