/*
 * Shows a dialog with a text field for writing a message and posts the non-blank text as a
 * CreateYourMessageEvent on the default EventBus. show inflates the view, adds a watcher that
 * clears the field's error while typing, then builds and shows the dialog. The view, field and
 * context live in static fields shared by these steps, so only one such dialog works at a time.
 */
package com.pritaro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pritaro.R;
import com.pritaro.model_event.CreateYourMessageEvent;

import de.greenrobot.event.EventBus;

public abstract class CreateYourMessageDialog {

    /**
     * Static, so a second show call replaces the view and field of any dialog that is still open.
     */
    private static View sCustomView;
    private static EditText etMessage;
    private static Context sContext;

    //SHOW DIALOG ACCESS METHOD//
    public static void show(Context _context) {
        sContext = _context;
        createCustomView(_context);
        initListener();
        initDialog(_context);
    }

    //CREATE CUSTOM VIEW//
    private static void createCustomView(Context _context) {
        sCustomView = LayoutInflater.from(_context).inflate(R.layout.dialog_create_your_message, null, false);
        etMessage = (EditText) sCustomView.findViewById(R.id.etMessage_DCYM);
    }

    //SET EDITTEXT LISTENER
    private static void initListener() {
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the blank-message error as soon as the user edits the field.
                etMessage.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //CREATE DIALOG INSTANCE//
    private static void initDialog(Context _context) {
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(_context, sCustomView);
        customDialog.setPositiveButton(R.string.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okBtnClicked(customDialog);
            }
        });
        customDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    //OK BUTTON CLICK ACTION METHOD//
    private static void okBtnClicked(DialogInterface _dialog) {
        // validateMessage returns true for a blank field, so true here keeps the dialog open and
        // shows the error.
        if (validateMessage()) {
            etMessage.setError(sContext.getString(R.string.error_message_purchase));
        } else {
            _dialog.dismiss();
            // The text is read here, before the fields are nulled below; in the reverse order this
            // line would throw a NullPointerException.
            EventBus.getDefault().post(new CreateYourMessageEvent(etMessage.getText().toString()));
            sCustomView = null;
            etMessage = null;
        }
    }

    //VALIDATE FIELD
    private static boolean validateMessage() {
        boolean incorrect = false;
        // Whitespace-only text, such as three spaces, trims to length 0 and is rejected just like
        // an empty field.
        if (etMessage.getText() == null || etMessage.getText().toString().isEmpty() || etMessage.getText().toString().trim().length() == 0) {
            incorrect = true;
        }
        return incorrect;
    }

}
