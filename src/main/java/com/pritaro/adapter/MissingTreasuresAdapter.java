/*
 * Feeds a list view with treasure rows: setTreasureList stores the full list and filters it into a
 * display list using the category types stored in SharedPreferences, and updateSortBy can then
 * reorder that display list by distance or by newest lost time. getView inflates a row or reuses a
 * recycled one, caching its views in a ViewHolder, and setDataToListItem fills the row from the
 * display list. Rows whose treasure id is not in the seen-id list get a lightGreyBg background.
 * The seen-id list is read in the constructor and again only when updateSeenItemList is called.
 * getCount and getItem use the filtered list, not the full one.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.global.SharedPreferences;
import com.pritaro.model.Treasure;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.PicassoTransformator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter containing the list of cells for a list view. Handles each of the cell.
 */
public class MissingTreasuresAdapter extends BaseAdapter {

    /**
     * Full, unfiltered treasure list, held by reference from setTreasureList; updateShowList
     * rebuilds the display list from it.
     */
    private List<Treasure> treasureList = new ArrayList<Treasure>();

    /**
     * Filtered subset that is actually shown; every adapter position indexes this list.
     */
    private List<Treasure> mDisplayItemList = new ArrayList<Treasure>();

    private Context mContext;

    /**
     * Read by the comparator in updateSortBy; it stays null until updateSortBy is first called.
     */
    private ScannerCategory mSortByItem;

    private Location mLastKnownLocation;

    /**
     * Treasure ids the user has already seen, as returned by
     * SharedPreferences.getMissingTreasureSeenItems.
     */
    private List<String> mSeenItems;

    /**
     * This class contains all the view for a cell. This avoids calling findViewById each time.
     */
    private class ViewHolder {
        ImageView ivThumbnail;
        TextView tvTitle;
        TextView tvReward;
        TextView tvTimeStamp;
        TextView tvDistance;
        RelativeLayout rlTimeAndDistanceContainer;
        View vCategoryIndicator;
        RelativeLayout mRootContainer;
    }

    /**
     * A constructor needing the mContext
     * @param _context needed to get the layout inflater, and the resources.
     */
    public MissingTreasuresAdapter(Context _context) {
        mContext = _context;
        mLastKnownLocation = LocationUtil.getLastKnownLocation(mContext);
        mSeenItems = SharedPreferences.getMissingTreasureSeenItems();
        // treasureList is still empty here, so the display list also starts empty until
        // setTreasureList is called.
        updateShowList();
    }

    /**
     * Only re-reads the seen ids and does not notify, so rows already on screen keep their old
     * background until they are bound again.
     */
    public void updateSeenItemList() {
        mSeenItems = SharedPreferences.getMissingTreasureSeenItems();
    }

    /**
     * Sorts the display list in place and does not call notifyDataSetChanged. DISTANCE sorts
     * treasures with a location by ascending distance, for example 120 before 300, and puts
     * treasures without a location last. Any other category sorts by lost time, newest first. A
     * later updateShowList rebuilds the list in treasureList order, so this sort is not kept.
     */
    public void updateSortBy(ScannerCategory _sortByItem) {
        this.mSortByItem = _sortByItem;
        Collections.sort(mDisplayItemList, new Comparator<Treasure>() {
            @Override
            public int compare(Treasure lhs, Treasure rhs) {
                // The starting value of 1 is what remains when only rhs has a location, so a
                // treasure without a location sorts after one that has it.
                int result = 1;
                switch (mSortByItem) {
                    case DISTANCE:
                        if (lhs.getLocation() == null && rhs.getLocation() == null) {
                            result = 0;
                        } else {
                            if (lhs.getLocation() != null) {
                                if (rhs.getLocation() == null) {
                                    result = -1;
                                } else {
                                    result = Long.compare(LocationUtil.getDistance(mContext, lhs.getLocation()),
                                            LocationUtil.getDistance(mContext, rhs.getLocation()));
                                }
                            }
                        }
                        break;
                    default:
                        // Newest lost time first.
                        result = Long.compare(rhs.getLostTime().getTime(), lhs.getLostTime().getTime());
                }
                return result;
            }
        });
    }

    public void updateShowList() {
        // The shown types are re-read on every call, so a change made on the filter screen applies
        // at the next rebuild.
        List<ScannerCategory> showCategoryList = SharedPreferences.getShowTypeList();
        // Cleared first so that repeated calls rebuild the list instead of adding duplicates.
        mDisplayItemList.clear();
        for (Treasure treasure : treasureList) {
            // The sub-category id is mapped to a ScannerCategory before the membership check, so
            // ids that map to no shown type are dropped. Nothing stored yet means every type, as
            // on the filter screen.
            if (showCategoryList.isEmpty() || showCategoryList.contains(ScannerCategory.getCategoryByCategoryId(treasure.getSubCategory()))) {
                mDisplayItemList.add(treasure);
            }
        }
    }

    @Override
    public int getCount() {
        return mDisplayItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDisplayItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered and sorted list, so it changes whenever the list
        // is filtered or sorted again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated against the parent for its layout params but not attached, because the
            // ListView attaches the returned view itself.
            convertView = inflater.inflate(R.layout.missing_treasure_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail_MTLI);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_MTLI);
            viewHolder.tvReward = (TextView) convertView.findViewById(R.id.tvReward_MTLI);
            viewHolder.tvTimeStamp = (TextView) convertView.findViewById(R.id.tvTimesStamp_MTLI);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance_MTLI);
            viewHolder.vCategoryIndicator = convertView.findViewById(R.id.vCategoryIndicator_MTLI);
            viewHolder.rlTimeAndDistanceContainer = (RelativeLayout) convertView.findViewById(R.id.rlTimeAndDistanceConatiner_MTLI);
            viewHolder.mRootContainer = (RelativeLayout) convertView.findViewById(R.id.rlRootContainer);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row is reset before it is rebound: its background is cleared because
            // setDataToListItem only ever sets the grey background and never removes it, and its
            // thumbnail scale type is set back to FIT_CENTER.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.mRootContainer.setBackgroundDrawable(null);
            viewHolder.ivThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        setDataToListItem(viewHolder, position);

        return convertView;
    }

    /**
     * Replaces the current treasure list with the given one.
     * @param treasureList the treasures to display
     */
    public void setTreasureList(List<Treasure> treasureList) {
        this.treasureList = treasureList;
        updateShowList();
        notifyDataSetChanged();
    }

    /**
     * Uses all the application data and load it into each of the cells.
     *
     * @param _holder the view containing all the elements.
     * @param _position the position where we need to store them
     */
    private void setDataToListItem(ViewHolder _holder, int _position) {
        // The position indexes the filtered display list, not treasureList.
        Treasure treasure = mDisplayItemList.get(_position);

        if (!mSeenItems.contains(treasure.getId())) {
            _holder.mRootContainer.setBackgroundColor(mContext.getResources().getColor(R.color.lightGreyBg));
        }

        _holder.rlTimeAndDistanceContainer.setVisibility(View.VISIBLE);

        String url = ImageUtil.getImageUrlFromTreasure(treasure);

        loadImages(url, _holder.ivThumbnail);

        _holder.tvTitle.setText(treasure.getTitle());
        _holder.tvReward.setText(treasure.getReward());

        setCategoryIndicatorColor(treasure, _holder.vCategoryIndicator);

        // Precomputed text on the Treasure. A null value writes an empty string so a recycled row
        // does not keep the previous treasure's time text.
        String treasureLostString = treasure.getmDateDifference();
        if (treasureLostString != null) {
            _holder.tvTimeStamp.setText(treasureLostString);
        } else {
            _holder.tvTimeStamp.setText("");
        }

        // Same rule as the time text: null clears the field instead of leaving the old distance on
        // screen.
        String distanceBetween = treasure.getmDistanceBetween();

        if (distanceBetween != null) {
            _holder.tvDistance.setText(distanceBetween);
        } else {
            _holder.tvDistance.setText("");
        }

    }

    /**
     *
     * @param _treasure treasure which the current cell holds
     * @param _view view in which the changes need to be made in the current cell
     */
    private void setCategoryIndicatorColor(Treasure _treasure, View _view) {
        // Resolves the colour through Category, not ScannerCategory, from the same sub-category id
        // used for filtering.
        Category category = Category.getCategoryByCategoryId(_treasure.getSubCategory());
        _view.setBackgroundColor(mContext.getResources().getColor(category.getColor()));
    }

    /**
     * Picasso loads the URL, applies a PicassoTransformator built from the same URL, and resizes
     * the image to the view bounds with a centre crop. no_image is shown while loading and on
     * error. Loading into the same ImageView replaces any earlier request for that recycled view.
     */
    private void loadImages(String _url, ImageView _ivThumbnail) {
        Picasso.with(mContext)
                .load(_url)
                .transform(new PicassoTransformator(_url))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(_ivThumbnail);
    }

}
