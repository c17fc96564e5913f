/*
 * Shows a message list that mixes section header rows and message rows, told apart by each
 * FLCustomMessage's isHeader flag. Two view types keep recycled header and message views separate,
 * so getView inflates the matching layout only for a new view and then fills it. Header rows get
 * their title; message rows get sender title, snippet, relative age, an unread marker and, for
 * group messages, the group logo loaded through Picasso. Header rows are not clickable, and
 * setMessagesList stores the caller's list itself.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritaro.R;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.utils.DateUtil;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.PicassoTransformator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter extends BaseAdapter {

    /**
     * Starts empty so the adapter can be attached before any messages arrive.
     */
    private List<FLCustomMessage> messagesList = new ArrayList<>();
    private Bitmap mGroupIcon;
    private Context mContext;

    public MessagesListAdapter(Context _context) {
        this.mContext = _context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !this.messagesList.get(position).isHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for headers and 1 for messages, both below the count of 2, so a recycled view always
        // has the same layout and tag contents as the row it is reused for.
        return this.messagesList.get(position).isHeader ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setGroupIcon(Bitmap _groupIcon) {
        mGroupIcon = _groupIcon;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.messagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Chooses the layout from the item, and the holder keeps only the views that layout
            // has.
            if (this.messagesList.get(position).isHeader) {
                // header type
                convertView = inflater.inflate(R.layout.list_inbox_section_header, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.mHeader = (TextView) convertView.findViewById(R.id.tvSectionTitle);
                convertView.setTag(holder);
            } else {
                // message type
                convertView = inflater.inflate(R.layout.message_list_item_view,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                // The message layout's root is a SwipeLayout; swiping is turned off for this list.
                holder.mRoot = (SwipeLayout) convertView;
                //Disable swipe in current list
                holder.mRoot.setSwipeEnabled(false);
                holder.fromDisplayNameTextView = (TextView) convertView
                        .findViewById(R.id.fromDisplayNameTextView);
                holder.pastTimeTextView = (TextView) convertView
                        .findViewById(R.id.pastTimeTextView);
                holder.messageTextTextView = (TextView) convertView
                        .findViewById(R.id.messageTextTextView);
                holder.isReadImageView = (ImageView) convertView
                        .findViewById(R.id.isReadImageView);
                holder.groupIcon = (ImageView) convertView.findViewById(R.id.item_group_message_icon);
                convertView.setTag(holder);
            }
        } // convertView = null

        // Casting the tag is valid only because the view type makes a recycled view match this
        // item's kind.
        if (this.messagesList.get(position).isHeader) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TextView header = holder.mHeader;
            header.setText(this.messagesList.get(position).title);
        } else {
            FLCustomMessage message = this.messagesList.get(position);
            // fill data
            String timeInterval = "";
            // The age stays empty when there is no creation date or the message is a tutorial;
            // otherwise DateUtil formats the gap from now.
            if (message.createdAt != null) {
                if (!message.isTutorial) {
                    timeInterval = DateUtil.getDateDifference(message.createdAt, new Date(), mContext);
                }
            }
            TextView fromDisplayNameTextView = ((ViewHolder) convertView.getTag()).fromDisplayNameTextView;
            TextView pastTimeTextView = ((ViewHolder) convertView.getTag()).pastTimeTextView;
            TextView messageTextTextView = ((ViewHolder) convertView.getTag()).messageTextTextView;
            ImageView isReadImageView = ((ViewHolder) convertView.getTag()).isReadImageView;
            ImageView groupIcon = ((ViewHolder) convertView.getTag()).groupIcon;
            fromDisplayNameTextView.setText(message.title);
            messageTextTextView.setText(message.snippet);
            pastTimeTextView.setText(timeInterval);
            if (message.isUnread) {
                isReadImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the marker's space so read and unread rows line up.
                isReadImageView.setVisibility(View.INVISIBLE);
            }
            if (message.isGroupMessage) {
                String url = ImageUtil.getImageUrlFromParseObject("logo", message.mGroupInfo.getParseObject());
                loadImages(url, groupIcon);
                groupIcon.setVisibility(View.VISIBLE);
            } else {
                // Reset for private messages because a recycled row may still show an earlier
                // group's logo.
                groupIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setMessagesList(List<FLCustomMessage> messagesList) {
        // Held by reference, so changes the caller makes to this list show up after the next
        // notify.
        this.messagesList = messagesList;
        notifyDataSetChanged();
    }

    private void loadImages(String _url, ImageView _imageView) {
        Picasso.with(mContext)
                .load(_url)
                .transform(new PicassoTransformator(_url))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(_imageView);
    }

    /**
     * One holder class serves both layouts: header rows fill only mHeader, message rows fill the
     * rest.
     */
    class ViewHolder {
        SwipeLayout mRoot;
        TextView fromDisplayNameTextView;
        TextView pastTimeTextView;
        TextView messageTextTextView;
        ImageView isReadImageView;
        ImageView groupIcon;
        TextView mHeader;
    }

}
