/*
 * Wraps one FLCustomMessage as a row of a group message list. createView inflates the row layout
 * and caches its sender, message, time and read-marker views in a ViewHolder tag. bindView then
 * fills that row with the group name, the snippet, a relative time and the unread marker. bindView
 * relies on a view built by createView.
 */
package com.pritaro.adapter.groupmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.utils.DateUtil;

import java.util.Date;

public class GroupMessageItem {
    private final FLCustomMessage mFLCustomMessage;

    public GroupMessageItem(FLCustomMessage flCustomMessage) {
        mFLCustomMessage = flCustomMessage;
    }

    public FLCustomMessage getFLCustomMessage() {
        return mFLCustomMessage;
    }

    public View createView(final ViewGroup parent, final LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.item_group_message, parent, false);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.mTextViewSender = (TextView) view.findViewById(R.id.fromDisplayNameTextView);
        viewHolder.mTextViewMessage = (TextView) view.findViewById(R.id.messageTextTextView);
        viewHolder.mTextViewTime = (TextView) view.findViewById(R.id.pastTimeTextView);
        viewHolder.mImageViewIsRead = (ImageView) view.findViewById(R.id.isReadImageView);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * reservedView must come from createView. Otherwise the tag is missing or of the wrong type,
     * and the cast or the field access fails.
     */
    public void bindView(final View reservedView, final Context context) {
        final ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        String message = mFLCustomMessage.snippet;
        String dateDiff = getDateDiff(context);

        viewHolder.mTextViewSender.setText(mFLCustomMessage.mGroupInfo.getName());
        viewHolder.mTextViewMessage.setText(message);
        viewHolder.mTextViewTime.setText(dateDiff);
        // INVISIBLE keeps the marker's space, so unread and read rows line up the same.
        viewHolder.mImageViewIsRead.setVisibility(mFLCustomMessage.isUnread ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns an empty string when createdAt is null or the message is a tutorial. Otherwise
     * DateUtil formats the gap between createdAt and now.
     */
    private String getDateDiff(final Context context) {
        String dateDiff = "";
        if (mFLCustomMessage.createdAt != null) {
            if (mFLCustomMessage.isTutorial) {
                dateDiff = "";
            } else {
                dateDiff = DateUtil.getDateDifference(mFLCustomMessage.createdAt, new Date(), context);
            }
        }
        return dateDiff;
    }

    /**
     * Being static, the holder keeps no reference to the item that created the view.
     */
    private static class ViewHolder {
        TextView mTextViewSender;

        TextView mTextViewMessage;

        TextView mTextViewTime;

        ImageView mImageViewIsRead;
    }
}
