/*
 * Inbox row for one message, with optional swipe-to-delete. createView inflates the row and stores
 * its views in a private holder as the tag. bindView fills in the sender title, snippet, relative
 * time and unread dot, and sets up swiping according to whether a delete listener was given. With
 * a listener, a swipe from the right edge pulls out a delete button; this item handles its click
 * and passes the message to the listener.
 */
package com.pritaro.adapter.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritaro.R;
import com.pritaro.listener.MessageDeleteListener;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.utils.DateUtil;

import java.util.Date;

public class InboxMessageItem implements InboxRenderable, View.OnClickListener {

    private final FLCustomMessage mFLCustomMessage;
    /**
     * May be null; null turns off swiping and the delete action.
     */
    private final MessageDeleteListener mDeleteClickedListener;

    public InboxMessageItem(FLCustomMessage flCustomMessage, final MessageDeleteListener deleteListener) {
        this.mFLCustomMessage = flCustomMessage;
        this.mDeleteClickedListener = deleteListener;
    }

    public FLCustomMessage getFLCustomMessage() {
        return mFLCustomMessage;
    }

    @Override
    public InboxType getItemViewType() {
        return InboxType.MESSAGE;
    }

    @Override
    public View createView(final ViewGroup parent, final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.message_list_item_view, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mRoot = (SwipeLayout) view;
        viewHolder.mButtonDelete = view.findViewById(R.id.tvDelete_IMT);
        viewHolder.mTextViewSender = (TextView) view.findViewById(R.id.fromDisplayNameTextView);
        viewHolder.mTextViewMessage = (TextView) view.findViewById(R.id.messageTextTextView);
        viewHolder.mTextViewTime = (TextView) view.findViewById(R.id.pastTimeTextView);
        viewHolder.mImageViewGroupIcon = (ImageView) view.findViewById(R.id.item_group_message_icon);
        viewHolder.mImageViewIsRead = (ImageView) view.findViewById(R.id.isReadImageView);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View reservedView, final Context context) {
        ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        String dateDiff = getDateDiff(context);
        viewHolder.mTextViewSender.setText(mFLCustomMessage.title);
        viewHolder.mTextViewMessage.setText(mFLCustomMessage.snippet);
        viewHolder.mTextViewTime.setText(dateDiff);
        // INVISIBLE rather than GONE keeps the dot's space, so the text lines up the same in read
        // and unread rows.
        viewHolder.mImageViewIsRead.setVisibility(mFLCustomMessage.isUnread ? View.VISIBLE : View.INVISIBLE);
        // The group icon is hidden for every message row.
        viewHolder.mImageViewGroupIcon.setVisibility(View.GONE);
        if (mDeleteClickedListener == null) {
            viewHolder.mRoot.setSwipeEnabled(false);
            // Closes a row left open by the previous item, whose delete button it would show.
            viewHolder.mRoot.close(true);
        } else {
            viewHolder.mRoot.setSwipeEnabled(true);
            // PullOut with the right drag edge makes the delete button slide in from the right.
            // close(true) resets any open state left by the item that used this view before.
            viewHolder.mRoot.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.mRoot.setDragEdge(SwipeLayout.DragEdge.Right);
            viewHolder.mRoot.close(true);
            // Setting this item as the listener on each bind replaces the earlier item's listener
            // on a recycled view, so a click deletes the message that is shown now.
            viewHolder.mButtonDelete.setOnClickListener(this);
        }
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public int getSwipeLayoutResourceId() {
        return R.id.swipe_item_inbox_message;
    }

    /**
     * Returns DateUtil's relative difference between createdAt and the current time. The result is
     * empty when createdAt is null or the message is a tutorial, so those rows show no time.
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

    @Override
    public void onClick(final View v) {
        // Only the delete button's id is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.tvDelete_IMT:
                // This matches bindView, which attaches the click listener only when a delete
                // listener exists.
                if (null != mDeleteClickedListener) {
                    mDeleteClickedListener.onDeleteClicked(mFLCustomMessage);
                }
                break;
        }
    }

    private static class ViewHolder {
        SwipeLayout mRoot;
        TextView mTextViewSender;
        TextView mTextViewMessage;
        ImageView mImageViewGroupIcon;
        TextView mTextViewTime;
        ImageView mImageViewIsRead;
        View mButtonDelete;
    }

}
