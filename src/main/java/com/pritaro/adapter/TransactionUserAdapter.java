package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.transaction.TransactionButtonItem;
import com.pritaro.adapter.transaction.TransactionRenderable;
import com.pritaro.adapter.transaction.TransactionUserItem;
import com.pritaro.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to display the list of users for a transaction
 */
public class TransactionUserAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<TransactionRenderable> mRenderableList;
    private final TransactionButtonClickListener mListener;
    private TransactionUserItem mSelectedItem;

    /**
     * @param context The current context.
     * @param listener Invoked whenever the action button is clicked.
     */
    public TransactionUserAdapter(Context context, TransactionButtonClickListener listener) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mRenderableList = new ArrayList<>();
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mRenderableList.size();
    }

    @Override
    public TransactionRenderable getItem(int position) {
        return mRenderableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionRenderable currentItem = getItem(position);
        // A new row is created only when there is no view to recycle. getItemViewType keeps rows
        // of different kinds apart, so a recycled view always comes from an item of the same type.
        if (convertView == null) {
            convertView = currentItem.createView(parent, mLayoutInflater);
        }

        // Selection is decided by equals() against the stored selected item, so a button item is
        // never drawn as selected unless its equals() says it matches.
        boolean isSelected = currentItem.equals(mSelectedItem);

        // A recycled view is bound again on every call, so bindView must reset every field it
        // touches, including the selected state.
        currentItem.bindView(convertView, mContext, isSelected);
        return convertView;
    }

    /**
     * Replaces the whole list with one row per user, then adds one action button at the end. An
     * empty input leaves the list empty with no button. The selected item is left unchanged in
     * that case and may point to a row no longer shown.
     */
    public void setUserList(List<UserInfo> userList) {
        mRenderableList.clear();

        for (int i = 0; i < userList.size(); i++) {
            UserInfo userInfo = userList.get(i);
            TransactionUserItem renderableItem = new TransactionUserItem(userInfo);
            mRenderableList.add(renderableItem);

            // The first user becomes the default selection each time a non-empty list is set,
            // which replaces any earlier selection.
            if (i == 0) {
                mSelectedItem = renderableItem;
            }
        }

        // The button is added only after at least one user, so it is always the last row.
        if (!mRenderableList.isEmpty()) {
            mRenderableList.add(new TransactionButtonItem(mListener));
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is used as the view type, so it always lies in 0 to getViewTypeCount()
        // - 1 as the adapter contract requires.
        return getItem(position).getItemViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of enum constants, because getItemViewType returns their
        // ordinals.
        return TransactionRenderable.TransactionRenderableType.values().length;
    }

    /**
     * Set an item as selected. This is called when the user clicks an item.
     *
     * @param clickedItem The item that was clicked.
     */
    public void setSelectedItem(TransactionUserItem clickedItem) {
        mSelectedItem = clickedItem;
        notifyDataSetChanged();
    }

    /**
     * Get the currently selected item.
     *
     * @return The selected item.
     */
    public TransactionUserItem getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Called when the user clicks on the bottom list item
     */
    public interface TransactionButtonClickListener {
        /**
         * Called when the user clicks on the button at the end of the list view
         */
        void onTransactionClicked();
    }
}
