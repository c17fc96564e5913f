/*
 * Event that wraps the Throwable from a failed purchase.
 */
package com.pritaro.model_event;

public final class PurchaseErrorEvent {

    public Throwable throwable;

    public PurchaseErrorEvent(Throwable _throwble) {
        throwable = _throwble;
    }
}
