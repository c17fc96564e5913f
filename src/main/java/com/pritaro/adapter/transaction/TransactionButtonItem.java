package com.pritaro.adapter.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritaro.R;
import com.pritaro.adapter.TransactionUserAdapter;

/**
 * Last row of the transaction user list: the button that hands the treasure to the selected user.
 * The row itself is not selectable.
 */
public class TransactionButtonItem implements TransactionRenderable {

    private final TransactionUserAdapter.TransactionButtonClickListener mListener;

    public TransactionButtonItem(TransactionUserAdapter.TransactionButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public TransactionRenderableType getItemViewType() {
        return TransactionRenderableType.BUTTON;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_transaction_button, parent, false);
    }

    /**
     * The listener is set on every bind, so a recycled row calls this item's listener.
     */
    @Override
    public void bindView(View reservedView, Context context, boolean isSelected) {
        // The button is looked up on every bind because this row keeps no holder. The view comes
        // straight from createView.
        reservedView.findViewById(R.id.btn_item_transaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is stored as given, so it must be non-null or the tap throws.
                mListener.onTransactionClicked();
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // Only the row is disabled. The button inside still gets its own clicks.
        return false;
    }
}
