/*
 * Pages through a list of images, each either a Bitmap or a Drawable, and builds a new ImageView
 * for every page it instantiates. Each created ImageView is appended to mItemList, which getItem,
 * getImageCount and isNoImage index. destroyItem removes the page from the container but not from
 * mItemList. getItemPosition forces every page to be rebuilt on notifyDataSetChanged.
 * setImagesList and replaceImage append the no_image drawable as a trailing placeholder while
 * there are fewer than three images; setImagesList skips this when the adapter is in
 * treasure-details mode.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritaro.R;
import com.pritaro.utils.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the pager adapter for the photos of a treasure. Each of the items is an image
 * view showing a bitmap or a drawable.
 */
public class TouchImageAdapter extends PagerAdapter {

    private List<Object> imagesList = new ArrayList<>();
    private ImageClickListener imageClickListener;
    private Context mContext;
    /**
     * Loaded once per adapter. Placeholders are recognised by reference equality with this exact
     * instance, so a separately loaded no_image drawable would not count.
     */
    private Drawable noImageDrawable;
    private int mImageCount;
    /**
     * Every ImageView built by instantiateItem, in creation order; pages are appended here, not
     * stored at their position.
     */
    private List<ImageView> mItemList = new ArrayList<>();
    private boolean mIsTreasureDetails;
    private int mRotation;

    public TouchImageAdapter(List<Object> imagesList, Context context) {
        this.imagesList = imagesList;
        noImageDrawable = context.getResources().getDrawable(R.drawable.no_image);
        mContext = context;

        // The resource integer is applied as the Y rotation of every page's ImageView.
        mRotation = context.getResources().getInteger(R.integer.rotation);
    }

    public TouchImageAdapter(Context context, boolean isTreasureDetails) {
        noImageDrawable = context.getResources().getDrawable(R.drawable.no_image);
        mContext = context;
        mIsTreasureDetails = isTreasureDetails;

        mRotation = context.getResources().getInteger(R.integer.rotation);
    }

    /**
     * Counts the created ImageViews in mItemList, not the entries in imagesList.
     */
    public int getImageCount() {
        return mItemList.size();
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }


    @Override
    public View instantiateItem(ViewGroup container, int position) {

        final ImageView img = new ImageView(container.getContext());
        img.setRotationY(mRotation);
        Object imageObject = imagesList.get(position);

        // Any element that is not a Bitmap is cast to Drawable, so an element of another type
        // throws ClassCastException.
        if (imageObject instanceof Bitmap) {
            img.setImageBitmap((Bitmap) imageObject);
        } else {
            img.setImageDrawable((Drawable) imageObject);
        }

        mItemList.add(img);

        // A tap hides the keyboard first, then passes the tapped ImageView to the listener if one
        // is set.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);

                if (imageClickListener != null) {
                    imageClickListener.onClickListener(img);
                }
            }
        });

        setScaleType(img);

        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return img;
    }

    /**
     * The placeholder is centred inside the view and real images are centre-cropped. The rule is
     * applied to the given view, if it is not null, and then again to every view in mItemList.
     */
    private void setScaleType(ImageView _image) {

        if (_image != null) {
            if (_image.getDrawable() == noImageDrawable) {
                _image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                _image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        for (ImageView imageView : mItemList) {
            if (imageView.getDrawable() == noImageDrawable) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    private void hideKeyboard(View _view) {
        KeyboardHelper.getInstance(mContext).hideKeyboard(_view.getWindowToken());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Every page is built again on notifyDataSetChanged, so a replaced image is shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public final boolean isNoImage(int _position) {
        // Compares by reference with the shared placeholder, indexing mItemList rather than
        // imagesList.
        return mItemList.get(_position).getDrawable() == noImageDrawable;
    }

    /**
     * Sets new list of the images to display
     *
     * @param newImagesList - the new list to set
     */
    public void setImagesList(List<Object> newImagesList) {
        // The caller's list is stored and the placeholder is added to that same list. For example,
        // two images outside treasure-details mode become three pages, with no_image last.
        imagesList = newImagesList;
        if (imagesList.size() < 3 && !mIsTreasureDetails) {
            imagesList.add(noImageDrawable);
        }
        notifyDataSetChanged();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public interface ImageClickListener {
        void onClickListener(ImageView imageView);
    }

    /**
     * Replaces old image with new and notify the adapter for it
     *
     * @param currentTouchImageViewIndex - the index of the image to replace
     * @param bitmap                     - the new image
     */
    public void replaceImage(int currentTouchImageViewIndex, Bitmap bitmap) {
        // An index inside the list is replaced in place; any other index appends the bitmap. If
        // the list then has fewer than three entries and the replaced index is the last one, a
        // placeholder is added. For example, [A, placeholder] with replaceImage(1, B) becomes [A,
        // B], then [A, B, placeholder].
        if (imagesList.size() > currentTouchImageViewIndex) {
            imagesList.remove(currentTouchImageViewIndex);
            imagesList.add(currentTouchImageViewIndex, bitmap);
        } else {
            imagesList.add(bitmap);
        }

        if (imagesList.size() < 3 && currentTouchImageViewIndex == imagesList.size() - 1) {
            imagesList.add(noImageDrawable);
        }

        // Reapplies the scale types to the existing views before notifyDataSetChanged rebuilds the
        // pages.
        setScaleType(null);
        notifyDataSetChanged();
    }

    /**
     * Stores the count only; getImageCount reports the size of mItemList instead.
     */
    public final void setImageCount(int _count) {
        this.mImageCount = _count;
    }

    public ImageView getItem(int _position) {
        return mItemList.get(_position);
    }
}
