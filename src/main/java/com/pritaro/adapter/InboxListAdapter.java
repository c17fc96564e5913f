/*
 * Feeds a swipeable inbox list with a private messages section and a club messages section, each
 * preceded by a header row. Callers load private messages and group messages, then
 * generateRenderableList flattens them into InboxRenderable rows. The swipe adapter calls
 * generateView to create a row and fillValues to bind it, and both defer to the row object.
 * setSpecialMessage instead replaces everything with one message row, and deleting a private
 * message marks it removed, saves it and rebuilds the rows.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.pritaro.R;
import com.pritaro.adapter.inbox.InboxGroupItem;
import com.pritaro.adapter.inbox.InboxHeaderItem;
import com.pritaro.adapter.inbox.InboxMessageItem;
import com.pritaro.adapter.inbox.InboxRenderable;
import com.pritaro.listener.MessageDeleteListener;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.FLMessage;
import com.pritaro.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class InboxListAdapter extends BaseSwipeAdapter implements MessageDeleteListener {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<FLCustomMessage> mPrivateMessageList;
    private final List<GroupInfo> mGroupInfoList;
    private final List<InboxRenderable> mRenderableList;
    /**
     * Read only when setSpecialMessage builds its single row.
     */
    private FLCustomMessage mSpecialMessage;

    public InboxListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;

        mPrivateMessageList = new ArrayList<FLCustomMessage>();
        mGroupInfoList = new ArrayList<GroupInfo>();
        mRenderableList = new ArrayList<InboxRenderable>();
    }

    public void setPrivateMessageList(List<FLCustomMessage> list) {
        mPrivateMessageList.clear();
        mPrivateMessageList.addAll(list);
    }

    public void setSpecialMessage(FLCustomMessage msg) {
        mSpecialMessage = msg;
        mRenderableList.clear();
        // Unlike the private message rows, this row gets no delete listener.
        mRenderableList.add(new InboxMessageItem(mSpecialMessage, null));
        notifyDataSetChanged();
    }

    public void generateRenderableList() {
        mRenderableList.clear();
        // An empty section is left out together with its header. Example: 2 private messages and
        // no groups give 3 rows, a header and two messages.
        if (!mPrivateMessageList.isEmpty()) {
            mRenderableList.add(new InboxHeaderItem(mContext.getString(R.string.private_messages)));
            for (FLCustomMessage message : mPrivateMessageList) {
                mRenderableList.add(new InboxMessageItem(message, InboxListAdapter.this));
            }
        }
        if (!mGroupInfoList.isEmpty()) {
            mRenderableList.add(new InboxHeaderItem(mContext.getString(R.string.club_messages)));
            for (GroupInfo groupInfo : mGroupInfoList) {
                mRenderableList.add(new InboxGroupItem(groupInfo));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps one club row per distinct group in order of first appearance, using GroupInfo
     * equality; messages from G1, G2, G1 yield [G1, G2].
     */
    public void setGroupMessageList(List<FLCustomMessage> list) {
        mGroupInfoList.clear();
        for (FLCustomMessage message : list) {
            if (!mGroupInfoList.contains(message.mGroupInfo)) {
                mGroupInfoList.add(message.mGroupInfo);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the ListView that some rows, such as headers, may be disabled; isEnabled then asks
        // each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isClickable();
    }

    @Override
    public int getCount() {
        return mRenderableList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal stays between 0 and values().length - 1, the range getViewTypeCount
        // declares.
        return getItem(position).getItemViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return InboxRenderable.InboxType.values().length;
    }

    @Override
    public InboxRenderable getItem(int position) {
        return mRenderableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each row kind supplies its own SwipeLayout id.
        return getItem(position).getSwipeLayoutResourceId();
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        InboxRenderable item = getItem(position);
        return item.createView(parent, mLayoutInflater);
    }

    @Override
    public void fillValues(int position, View convertView) {
        InboxRenderable item = getItem(position);
        item.bindView(convertView, mContext);
    }

    @Override
    public void onDeleteClicked(FLCustomMessage message) {
        FLMessage flMessage = message.getFLMessage();
        flMessage.setIsRemoved(true);
        flMessage.save();
        mPrivateMessageList.remove(message);
        generateRenderableList();
    }
}
