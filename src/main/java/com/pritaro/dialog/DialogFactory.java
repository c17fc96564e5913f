/*
 * Builds the app's common dialog window and provides helpers to fill it. Each buildDialog overload
 * creates a CustomDialog from a fixed layout, sets a title, adds either a message or a custom
 * content view, and makes the window background transparent. CustomDialog starts with both buttons
 * hidden. Each button setter shows or hides its button and then works out which dividers to show,
 * and setDialogState swaps the message for a progress view. Click handlers tell which button was
 * tapped by comparing view ids from getButtonId.
 */
package com.pritaro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritaro.R;

public class DialogFactory {

    /**
     * A null title leaves the title view hidden, because setTitle treats empty text as no title.
     */
    public static CustomDialog buildDialog(Context context, String message) {
        return buildDialog(context, message, null);
    }

    public static CustomDialog buildDialog(Context context, String message, String tittle) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(tittle);
        customDialog.setMessage(message);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return customDialog;
    }

    public static CustomDialog buildDialog(Context context, View customView) {
        return buildDialog(context, customView, null);
    }

    public static CustomDialog buildDialog(Context context, View customView, String tittle) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setTitle(tittle);
        // No message is set in this path, and once a custom view is present any later setMessage
        // call does nothing.
        customDialog.setView(customView);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return customDialog;
    }

    /**
     * Dialog with one fixed layout: title, message, content wrapper, two text buttons, two
     * dividers and a progress view, each looked up once in the constructor.
     */
    public static class CustomDialog extends Dialog {

        private final FrameLayout mWrapperContent;
        private View mCustomContentView;
        private final TextView mTextViewTitle;
        private final TextView mTextViewMessage;
        private final TextView mButtonPositive;
        private final TextView mButtonNegative;
        private final View mDividerContent;
        private final View mDividerButtons;
        private final View mProgressView;

        public CustomDialog(Context context) {
            super(context);
            // Android requires this before setContentView, and it leaves only the layout's own
            // title text on screen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_base);
            mWrapperContent = (FrameLayout) findViewById(R.id.wrapper_dialog_content);
            mTextViewTitle = (TextView) findViewById(R.id.txt_title_dialog);
            mTextViewMessage = (TextView) findViewById(R.id.txt_message_dialog);

            mDividerContent = findViewById(R.id.divider_dialog_content);
            mButtonPositive = (TextView) findViewById(R.id.btn_ok_dialog);
            mButtonNegative = (TextView) findViewById(R.id.btn_cancel_dialog);
            mDividerButtons = findViewById(R.id.divider_dialog_buttons);
            mProgressView = findViewById(R.id.progress_dialog);
            // Both buttons start hidden, and the divider pass that follows hides both dividers
            // too, so a dialog with no buttons set shows no button bar.
            mButtonNegative.setVisibility(View.GONE);
            mButtonPositive.setVisibility(View.GONE);
            setDividerVisibility();
        }

        public void setView(View customIView) {
            // Any earlier custom view is removed first, so calling this twice leaves only the
            // newest view.
            mWrapperContent.removeAllViews();
            mWrapperContent.addView(customIView);
            mCustomContentView = customIView;
        }

        @Override
        public void setTitle(CharSequence title) {
            // A null or empty title hides the title view instead of showing a blank line.
            if (TextUtils.isEmpty(title)) {
                mTextViewTitle.setVisibility(View.GONE);
            } else {
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(title);
            }
        }

        @Override
        public void setTitle(int resTitle) {
            setTitle(getContext().getString(resTitle));
        }

        public void setMessage(CharSequence message) {
            if (mCustomContentView == null) { //if custom view set - ignore message
                if (TextUtils.isEmpty(message)) {
                    mTextViewMessage.setVisibility(View.GONE);
                } else {
                    mTextViewMessage.setVisibility(View.VISIBLE);
                    mTextViewMessage.setText(message);
                }
            }
        }

        public void setPositiveButton(String text, android.view.View.OnClickListener onClickListener) {
            // Empty text hides the button and removes its listener, so these setters are also how
            // a button is hidden again.
            if (TextUtils.isEmpty(text)) {
                mButtonPositive.setVisibility(View.GONE);
                mButtonPositive.setOnClickListener(null);
            } else {
                mButtonPositive.setVisibility(View.VISIBLE);
                mButtonPositive.setOnClickListener(onClickListener);
                mButtonPositive.setText(text);
            }
            // The divider pass has to run after every button visibility change, or the dividers
            // fall out of step with the buttons.
            setDividerVisibility();
        }

        public void setPositiveButton(int resText, android.view.View.OnClickListener onClickListener) {
            setPositiveButton(getContext().getString(resText), onClickListener);
        }

        public void setNegativeButton(String text, android.view.View.OnClickListener onClickListener) {
            if (TextUtils.isEmpty(text)) {
                mButtonNegative.setVisibility(View.GONE);
                mButtonNegative.setOnClickListener(null);
            } else {
                mButtonNegative.setVisibility(View.VISIBLE);
                mButtonNegative.setOnClickListener(onClickListener);
                mButtonNegative.setText(text);
            }
            setDividerVisibility();
        }

        public void setNegativeButton(int resText, android.view.View.OnClickListener onClickListener) {
            setNegativeButton(getContext().getString(resText), onClickListener);
        }

        /**
         * The content divider shows when at least one button is visible, and the divider between
         * buttons only when both are. With the positive button alone, the content divider shows
         * and the button divider is gone; with neither button, both dividers are gone.
         */
        private void setDividerVisibility() {
            boolean positiveButtonVisibility = mButtonPositive.getVisibility() == View.VISIBLE;
            boolean negativeButtonVisibility = mButtonNegative.getVisibility() == View.VISIBLE;
            if (positiveButtonVisibility || negativeButtonVisibility) {
                mDividerContent.setVisibility(View.VISIBLE);
                if (positiveButtonVisibility && negativeButtonVisibility) {
                    mDividerButtons.setVisibility(View.VISIBLE);
                } else {
                    mDividerButtons.setVisibility(View.GONE);
                }
            } else {
                mDividerContent.setVisibility(View.GONE);
                mDividerButtons.setVisibility(View.GONE);
            }
        }

        public void setDialogState(DialogState dialogState) {
            // LOADING hides only the message text and leaves the buttons and any custom view as
            // they are, so code that needs the dialog locked turns off cancelling itself.
            switch (dialogState) {
                case LOADING:
                    mProgressView.setVisibility(View.VISIBLE);
                    mTextViewMessage.setVisibility(View.GONE);
                    break;
                // CONTENT shows the message view even when it was hidden earlier for an empty
                // message.
                case CONTENT:
                    mProgressView.setVisibility(View.GONE);
                    mTextViewMessage.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the layout id of the matching button view, which a click listener shared by both
         * buttons compares against v.getId(). Any other constant gives 0.
         */
        public int getButtonId(int dialogInterfaceButton) {
            switch (dialogInterfaceButton) {
                case DialogInterface.BUTTON_NEGATIVE:
                    return mButtonNegative.getId();
                case DialogInterface.BUTTON_POSITIVE:
                    return mButtonPositive.getId();
                default:
                    return 0;
            }
        }

        public enum DialogState { LOADING, CONTENT }
    }
}
