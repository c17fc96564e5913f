/*
 * Inbox section header that ignores taps. createView inflates the header layout and keeps its
 * swipe root and title in a holder stored as the view's tag. bindView then puts the fixed text
 * into that title and turns swiping off.
 */
package com.pritaro.adapter.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritaro.R;

public class InboxHeaderItem implements InboxRenderable {

    private final String mText;

    public InboxHeaderItem(final String text) {this.mText = text;}

    @Override
    public InboxType getItemViewType() {
        return InboxType.HEADER;
    }

    @Override
    public View createView(final ViewGroup parent, final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.list_inbox_section_header, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mRoot = (SwipeLayout) view;
        viewHolder.mTextView = (TextView) view.findViewById(R.id.tvSectionTitle);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View reservedView, final Context context) {
        ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        // This is set on every bind because the row view may be reused.
        viewHolder.mRoot.setSwipeEnabled(false);
        viewHolder.mTextView.setText(mText);
    }

    @Override
    public boolean isClickable() {
        // Headers do not react to taps.
        return false;
    }

    @Override
    public int getSwipeLayoutResourceId() {
        return R.id.swipe_item_inbox_header;
    }

    private static class ViewHolder {
        private SwipeLayout mRoot;
        private TextView mTextView;
    }

}
