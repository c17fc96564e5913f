/*
 * Draws one user row with a photo, display name, e-mail and a radio button. createView inflates
 * the row and stores a holder with the child views as its tag. bindView later reads that tag to
 * fill the texts, set the radio from the isSelected flag the caller passes in, and start the photo
 * load. Because of this, bindView only works on a view that createView of a user row made. The
 * item itself keeps no selection state; getUserInfo lets the caller read which user the chosen row
 * stands for.
 */
package com.pritaro.adapter.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.ImageUtil;
import com.squareup.picasso.Picasso;

/**
 * One user found by e-mail, who can be chosen as the treasure's new owner. Selection compares
 * instances, so equals() stays identity.
 */
public class TransactionUserItem implements TransactionRenderable {
    /**
     * Set once in the constructor. Every bind reads it, and getUserInfo hands it back.
     */
    private final UserInfo mUserInfo;

    public TransactionUserItem(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public TransactionRenderableType getItemViewType() {
        return TransactionRenderableType.USER;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // The row is inflated without attaching it, so the list can add it itself.
        final View view = inflater.inflate(R.layout.item_transaction_user, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageView = (ImageView) view.findViewById(R.id.img_item_transaction_user);
        viewHolder.mTextViewName = (TextView) view.findViewById(R.id.txt_item_transaction_user_name);
        viewHolder.mTextViewEmail = (TextView) view.findViewById(R.id.txt_item_transaction_user_email);
        viewHolder.mRadioButton = (RadioButton) view.findViewById(R.id.radio_item_transaction_user);
        // bindView casts this tag. A view made by any other row type would fail that cast or give
        // null fields.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View reservedView, Context context, boolean isSelected) {
        final ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        viewHolder.mTextViewName.setText(mUserInfo.getDisplayName());
        viewHolder.mTextViewEmail.setText(mUserInfo.getEmail());
        // Set on every bind, checked or not, so a reused row never keeps the tick from the user it
        // showed before.
        viewHolder.mRadioButton.setChecked(isSelected);
        // into() on a reused ImageView replaces any earlier request for it, so a slow load for a
        // previous user does not land in this row.
        loadPicture(viewHolder.mImageView, context);
    }

    @Override
    public boolean isEnabled() {
        // Unlike the button row, user rows can be tapped, which is how one becomes selected.
        return true;
    }

    /**
     * A user without an "image" file gets a null url, and Picasso shows the placeholder.
     */
    private void loadPicture(ImageView imageView, Context context) {
        Picasso
                .with(context)
                .load(ImageUtil.getImageUrlFromUserInfo(mUserInfo))
                .fit()
                .centerCrop()
                .error(R.drawable.profile_photo)
                .placeholder(R.drawable.profile_photo)
                .into(imageView);
    }

    /**
     * Holds the child views found once in createView, so bindView does not look them up again.
     */
    private static class ViewHolder {
        ImageView mImageView;

        TextView mTextViewName;

        TextView mTextViewEmail;

        RadioButton mRadioButton;
    }
}
