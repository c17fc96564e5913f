/*
 * Backs a list with one row per group, each showing that group's logo. getView inflates a row only
 * when no recycled view is supplied, keeps the row's ImageView in a holder stored as the view tag,
 * and on every bind reads the logo URL from the group's Parse object. Picasso then loads that URL,
 * applies a PicassoTransformator, fits and center-crops it, and shows the no_image drawable while
 * loading or on error. The group list is kept as passed in.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritaro.R;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.PicassoTransformator;
import com.pritaro.utils.io.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupImageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GroupInfo> mGroups;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public GroupImageAdapter(List<GroupInfo> groups, Context context,
                             ImageLoader imageLoader) {
        super();
        this.mGroups = groups;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return this.mGroups.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return this.mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only for a newly inflated row; recycled rows reuse the ImageView
        // stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_group, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_group_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is resolved again on each bind because a recycled row may belong to a different
        // group than before.
        String icon = ImageUtil.getImageUrlFromParseObject("logo", getItem(position).getParseObject());
        loadImages(icon, holder.icon);

        return convertView;
    }

    private void loadImages(String _url, ImageView _imageView) {
        // Picasso cancels any earlier request aimed at the same ImageView, so a recycled row is
        // not overwritten by the previous group's logo arriving late.
        Picasso.with(mContext)
                .load(_url)
                .transform(new PicassoTransformator(_url))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(_imageView);
    }

    private class ViewHolder {
        public ImageView icon;
    }

}
