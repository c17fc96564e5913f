/*
 * Event that pairs a purchased product id with the billing library's TransactionDetails for that
 * purchase.
 */
package com.pritaro.model_event;

import com.anjlab.android.iab.v3.TransactionDetails;

public final class PurchaseSuccessEvent {

    public String productId;
    public TransactionDetails transactionDetails;

    public PurchaseSuccessEvent(String _productId, TransactionDetails _details){
        productId = _productId;
        transactionDetails = _details;
    }
}
