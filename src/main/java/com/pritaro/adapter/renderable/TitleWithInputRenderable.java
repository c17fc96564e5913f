/*
 * Settings row with a title, a text field and a send button for a private promotion code. getView
 * inflates or reuses the row, remembers its text field and routes the button's click to this
 * object. onClick reads the field: if it is empty, it marks the field with an error; otherwise it
 * hands the trimmed code to the listener.
 */
package com.pritaro.adapter.renderable;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.listener.OnPrivatePromotionCodeEnteredListener;

public class TitleWithInputRenderable implements BaseSettingsRenderable, View.OnClickListener {

    public final String title;
    /**
     * Points at the field of the last view bound by getView; onClick reads it, so getView must run
     * before any click.
     */
    private EditText mEditText;
    private final OnPrivatePromotionCodeEnteredListener mListener;

    public TitleWithInputRenderable(final String title, OnPrivatePromotionCodeEnteredListener listener) {
        this.title = title;
        this.mListener = listener;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent, final LayoutInflater inflater) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_input_title, parent, false);
        }

        ((TextView) view.findViewById(R.id.txt_settings_title)).setText(title);
        mEditText = (EditText) view.findViewById(R.id.inputPassword);
        // Set on every bind, so a recycled row sends its clicks to the renderable that bound it
        // last.
        view.findViewById(R.id.btn_private_group_code_send).setOnClickListener(this);

        return view;
    }

    @Override
    public void handleOnClick() {

    }

    @Override
    public void onClick(final View v) {
        String promotionCode = mEditText.getText().toString();

        // The emptiness check uses the raw text, and trimming happens only when the code is passed
        // on; for example, "  ab " is sent as "ab".
        if (TextUtils.isEmpty(promotionCode)) {
            mEditText.setError(v.getContext().getString(R.string.missing));
        } else {
            // Clears any error left by an earlier empty attempt.
            mEditText.setError(null);
            this.mListener.onPromotionCodeEntered(promotionCode.trim());
        }
    }
}
