/*
 * Inbox row for a group. createView inflates a swipe-layout row and stores its child views in a
 * private holder set as the view's tag. bindView reads that tag back to show the group's name and
 * logo and to tint the arrow, so it expects a view made by this class's createView. Swiping is
 * turned off on every bind.
 */
package com.pritaro.adapter.inbox;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritaro.R;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.PicassoTransformator;
import com.squareup.picasso.Picasso;

public class InboxGroupItem implements InboxRenderable {

    private final GroupInfo mGroupInfo;


    public InboxGroupItem(final GroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
    }

    public GroupInfo getGroupInfo() {
        return mGroupInfo;
    }

    @Override
    public InboxType getItemViewType() {
        return InboxType.GROUP;
    }

    @Override
    public View createView(final ViewGroup parent, final LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_inbox_group, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mRoot = (SwipeLayout) view;
        viewHolder.mTextViewMessage = (TextView) view.findViewById(R.id.txt_item_inbox_group_message);
        viewHolder.mImageViewIcon = (ImageView) view.findViewById(R.id.img_item_inbox_group_icon);
        viewHolder.mImageViewSeen = (ImageView) view.findViewById(R.id.img_item_inbox_seen);
        viewHolder.mImageViewArrow = (ImageView) view.findViewById(R.id.img_item_inbox_arrow);
        // The tag lets bindView reach the child views of a recycled row without searching for them
        // again.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View reservedView, final Context context) {
        ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
        viewHolder.mTextViewMessage.setText(mGroupInfo.getName());
        // The URL comes from the group's Parse "logo" file.
        loadImages(ImageUtil.getImageUrlFromParseObject("logo", mGroupInfo.getParseObject()), viewHolder.mImageViewIcon, context);
        // MULTIPLY with light grey tints the arrow drawable toward grey.
        viewHolder.mImageViewArrow.getDrawable().setColorFilter(context.getResources().getColor(R.color.lightGrey), PorterDuff.Mode.MULTIPLY);
        // Group rows cannot swipe open, and the recycled layout gets this flag again on every
        // bind.
        viewHolder.mRoot.setSwipeEnabled(false);
    }

    /**
     * fit() sizes the request to the ImageView's bounds and centerCrop fills them, cropping any
     * overflow. The placeholder and the error image are both no_image, so the slot shows no_image
     * while loading and when loading fails. The URL is also passed to PicassoTransformator.
     */
    private void loadImages(final String _url, final ImageView _imageView, final Context context) {
        Picasso.with(context)
                .load(_url)
                .transform(new PicassoTransformator(_url))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(_imageView);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public int getSwipeLayoutResourceId() {
        return R.id.swipe_item_inbox_group;
    }

    /**
     * Holds the looked-up child views of one inflated row.
     */
    private static class ViewHolder {
        private SwipeLayout mRoot;
        private TextView mTextViewMessage;
        private ImageView mImageViewIcon;
        private ImageView mImageViewSeen;
        private ImageView mImageViewArrow;
    }

}
