package com.pritaro.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.Category;
import com.pritaro.model.Treasure;
import com.pritaro.utils.ImageUtil;
import com.pritaro.utils.PicassoTransformator;
import com.squareup.picasso.Picasso;

/**
 * Model class to store information for a single search result item in a listView form.
 * This class fills the values and creates the needed views.
 * 
 *
 */
public class SearchResultItem {

	private final Treasure mTreasure;
	private boolean mIsSeen;
	
	public SearchResultItem(Treasure treasure, boolean isSeen) {
		mTreasure = treasure;
		mIsSeen = isSeen;
	}
	
	/**
	 * Creates the views, used in this list item.
	 * 
	 * @param parent view group to which the view will be attached
	 * @param inflater of the current context
	 * @return the view to be set as convert view of this list item
	 */
	public View createView(ViewGroup parent, LayoutInflater inflater){
		View view = inflater.inflate(R.layout.missing_treasure_list_item, parent, false);
		SearchResultViewHolder viewHolder = new SearchResultViewHolder();
		viewHolder.ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail_MTLI);
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle_MTLI);
		viewHolder.tvReward = (TextView) view.findViewById(R.id.tvReward_MTLI);
		viewHolder.tvTimeStamp = (TextView) view.findViewById(R.id.tvTimesStamp_MTLI);
		viewHolder.tvDistance = (TextView) view.findViewById(R.id.tvDistance_MTLI);
		viewHolder.vCategoryIndicator = view.findViewById(R.id.vCategoryIndicator_MTLI);
		viewHolder.rlTimeAndDistanceContainer = (RelativeLayout) view.findViewById(R.id.rlTimeAndDistanceConatiner_MTLI);
		viewHolder.mRootContainer = (RelativeLayout) view.findViewById(R.id.rlRootContainer);
		view.setTag(viewHolder);
		return view;
	}
	
	/**
	 * Fills the resource views with information
	 * 
	 * @param reservedView view to be filled with information
	 * @param context current context
	 */
	public void bindView(View reservedView, Context context){
		// The tag must be a holder set by createView; a view inflated elsewhere fails the cast or
		// yields null here.
		SearchResultViewHolder viewHolder = (SearchResultViewHolder) reservedView.getTag();
		
		// Only unseen items get the grey background; a recycled view loses the previous item's.
		if(!mIsSeen) {
			viewHolder.mRootContainer.setBackgroundColor(context.getResources().getColor(R.color.lightGreyBg));
		} else {
			viewHolder.mRootContainer.setBackgroundDrawable(null);
		}
		
		// Forced visible on every bind so a recycled view never keeps a hidden container.
		viewHolder.rlTimeAndDistanceContainer.setVisibility(View.VISIBLE);
		String url = ImageUtil.getImageUrlFromTreasure(mTreasure);
		
		loadImages(context, url, viewHolder.ivThumbnail);
		viewHolder.tvTitle.setText(mTreasure.getTitle());
		viewHolder.tvReward.setText(mTreasure.getReward());
		setCategoryIndicatorColor(context, mTreasure, viewHolder.vCategoryIndicator);
		
		// Null maps to an empty string so a recycled view drops the previous item's text instead
		// of showing it.
		String lostTime = mTreasure.getmDateDifference();
		if(lostTime != null){
			viewHolder.tvTimeStamp.setText(lostTime);
		} else {
			viewHolder.tvTimeStamp.setText("");
		}
		
		String distanceBetween = mTreasure.getmDistanceBetween();
		if(distanceBetween != null){
			viewHolder.tvDistance.setText(distanceBetween);
		} else {
			viewHolder.tvDistance.setText("");
		}
		
	}
	
	private void loadImages(Context context, String url, ImageView imageView) {
		// The placeholder shows while loading and the error image on failure, so a null or
		// unreachable url still leaves a thumbnail.
		Picasso.with(context)
		.load(url)
		.transform(new PicassoTransformator(url))
		.fit()
		.centerCrop()
		.placeholder(R.drawable.no_image)
		.error(R.drawable.no_image)
		.into(imageView);
	}
	
	private void setCategoryIndicatorColor(Context context, Treasure currentTreasure, View categoryIndicatorView) {
		// Colour comes from the sub category id; the lookup result is used without a null check.
		Category category = Category.getCategoryByCategoryId(currentTreasure.getSubCategory());
		categoryIndicatorView.setBackgroundColor(context.getResources().getColor(category.getColor()));
	}
	
	/**
	 * 
	 * @return the current treasure
	 */
	public Treasure getTreasure() {
		return mTreasure;
	}
	
	/**
	 * Static holder with the views found once in createView, so bindView skips repeated lookups.
	 */
	private static class SearchResultViewHolder {
		ImageView ivThumbnail;
		TextView tvTitle;
		TextView tvReward;
		TextView tvTimeStamp;
		TextView tvDistance;
		View vCategoryIndicator;
		RelativeLayout rlTimeAndDistanceContainer;
		RelativeLayout mRootContainer;
	}
	
}
