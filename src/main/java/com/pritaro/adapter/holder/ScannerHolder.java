/*
 * Inflates a scanner list row with a picture, a check mark and a title, then fills it from either
 * a ScannerCategory or a GroupInfo. inflateView keeps the three child views in fields, so each
 * holder serves one row and must be inflated before either displayContent call.
 */
package com.pritaro.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ScannerHolder implements ViewHolder {

    private ImageView   imageView;
    private ImageView   checkView;
    private TextView    titleTextView;


    @Override
    public View inflateView(Context _context, ViewGroup _viewGroup) {
        View inflatedView = LayoutInflater.from(_context).inflate(R.layout.scanner_listview_item, _viewGroup, false);
        imageView       = (ImageView)   inflatedView.findViewById(R.id.scanner_item_imageView);
        checkView       = (ImageView)   inflatedView.findViewById(R.id.scanner_item_check_imageView);
        titleTextView   = (TextView)    inflatedView.findViewById(R.id.scanner_item_textView);
        return inflatedView;
    }

    @Override
    public void displayContent(Object _contentItem) {
        // This Object overload works only for ScannerCategory items, and any other type fails the
        // cast. The check mark's selected state mirrors the category's.
        imageView.setImageResource      (((ScannerCategory)_contentItem).getDrawableResource());
        titleTextView.setText           (((ScannerCategory)_contentItem).getStringResource());
        checkView.setSelected           (((ScannerCategory)_contentItem).isSelected());
    }

    /**
     * The compiler picks this overload only when the argument's static type is GroupInfo; a group
     * passed as Object goes to the other overload and fails its cast. The check mark shows whether
     * the group is subscribed.
     */
    public void displayContent(GroupInfo _group) {
            // A group without a "logo" file gives a null url, which shows no logo.
            ImageLoader.getInstance().displayImage(ImageUtil.getImageUrlFromParseObject(GroupInfo.IMAGE_DATA_PROPERTY, _group.getParseObject()), imageView);
            titleTextView.setText(_group.getName());
            checkView.setSelected(_group.isSubscribed());
    }
}
