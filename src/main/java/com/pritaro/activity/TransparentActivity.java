/*
 * Shows the repeat-alert dialog over an otherwise empty activity and acts on the answer. No closes
 * the activity; OK dismisses the dialog, opens PurchaseActivity and then closes. The dialog gets
 * its name from the extra_name_treasure intent extra.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pritaro.dialog.RepeatAlertDialogManager;
import com.pritaro.listener.RepeatAlartDialogHelper;

public class TransparentActivity extends BaseActivity {

    private static final String TAG = TransparentActivity.class.getSimpleName();

    private final RepeatAlartDialogHelper mDialogHelper = new RepeatAlartDialogHelper() {
        @Override
        public String getName() {
            return getIntent().getStringExtra("extra_name_treasure");
        }

        @Override
        public void performNoAction() {
            finish();
        }

        @Override
        public void performOkAction() {
            RepeatAlertDialogManager.dismissDialog();
            startPurchaseActivity();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RepeatAlertDialogManager.showDialog(this, mDialogHelper);
    }

    private final void startPurchaseActivity() {
        Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
        // Copies every launch extra, so PurchaseActivity receives the same data this activity was
        // started with.
        purchaseIntent.putExtras(getIntent());
        startActivity(purchaseIntent);
        finish();
    }


    @Override
    public int getContainerId() {
        return 0;
    }
}
