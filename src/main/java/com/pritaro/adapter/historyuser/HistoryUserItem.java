/*
 * Describes one row of an ownership history list: a user plus an optional sale. A null sale, which
 * the one-argument constructor sets, marks the current owner. createView inflates the row and
 * caches its image, name and date views in a tag. bindView then fills that row, and the user's
 * picture comes from the Parse file under "image".
 */
package com.pritaro.adapter.historyuser;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.model.TreasureSale;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.DateTimeHelper;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

public class HistoryUserItem {
    private final TreasureSale mTreasureSale;
    private final UserInfo mUserInfo;

    public HistoryUserItem(@Nullable TreasureSale treasureSale, UserInfo userInfo) {
        mTreasureSale = treasureSale;
        mUserInfo = userInfo;
    }

    /**
     * Builds the current-owner row, which has no sale.
     */
    public HistoryUserItem(UserInfo currentUser) {
        this(null, currentUser);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public View createView(ViewGroup parent, LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.item_history_user, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageView = (ImageView) view.findViewById(R.id.img_item_history_user);
        viewHolder.mTextViewName = (TextView) view.findViewById(R.id.txt_item_history_user_name);
        viewHolder.mTextViewDate = (TextView) view.findViewById(R.id.txt_item_history_user_date);
        view.setTag(viewHolder);
        return view;
    }


    /**
     * The view must have been built by createView so that its tag holds a ViewHolder.
     */
    public void bindView(final View reservedView, final Context context) {
        final ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        viewHolder.mTextViewName.setText(mUserInfo.getDisplayName());
        viewHolder.mTextViewDate.setText(getDateText(context));
        loadPicture(viewHolder.mImageView, context);
    }

    /**
     * With no sale, this shows the current-owner label. Otherwise it formats the sale's accepted
     * date into history_date_prefix using DateTimeHelper.
     */
    private String getDateText(Context context) {
        return mTreasureSale == null
                ? context.getString(R.string.text_current_owner)
                : context.getString(R.string.history_date_prefix, DateTimeHelper.getDateTime(mTreasureSale.getAcceptedDate()));
    }

    /**
     * profile_photo is shown while the picture loads and if loading fails.
     */
    private void loadPicture(ImageView imageView, Context context) {
        Picasso
                .with(context)
                .load(getImageUrl())
                .fit()
                .centerCrop()
                .error(R.drawable.profile_photo)
                .placeholder(R.drawable.profile_photo)
                .into(imageView);
    }

    @Nullable
    private String getImageUrl() {
        // Returns null when the user's Parse object has no "image" file.
        final ParseFile parseFile = mUserInfo.getParseObject().getParseFile("image");
        return parseFile != null ? parseFile.getUrl() : null;
    }

    /**
     * Static, so a row's tag keeps no reference to the item that created it.
     */
    private static class ViewHolder {
        ImageView mImageView;

        TextView mTextViewName;

        TextView mTextViewDate;
    }
}
