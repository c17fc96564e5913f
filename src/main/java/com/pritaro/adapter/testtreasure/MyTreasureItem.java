package com.pritaro.adapter.testtreasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pritaro.R;
import com.pritaro.enums.Status;
import com.pritaro.listener.SwipeLayoutOpenClosedListener;
import com.pritaro.listener.TreasureDeleteListener;
import com.pritaro.listener.TreasureRequestClickListener;
import com.pritaro.model.Treasure;
import com.pritaro.utils.PurchaseUtil;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

/**
 * Model class to store information for a single list item.
 * The class fills the values and creates the needed views.
 * 
 *
 */
public class MyTreasureItem implements View.OnClickListener {

	private final Treasure mTreasure;
	private final SwipeLayoutOpenClosedListener mSwipeLayoutOpenClosedListener;
	private final TreasureDeleteListener mDeleteClickedListener;
	private final TreasureRequestClickListener mRequestClickListener;
	
	public MyTreasureItem(Treasure treasure, SwipeLayoutOpenClosedListener swipeLayoutOpenClosedListener, 
			TreasureDeleteListener deleteListener, TreasureRequestClickListener requestClickListener) {
		mTreasure = treasure;
		mSwipeLayoutOpenClosedListener = swipeLayoutOpenClosedListener;
		mDeleteClickedListener = deleteListener;
		mRequestClickListener = requestClickListener;
	}
	
	/**
	 * Creates the views, used in this list item.
	 * 
	 * @param inflater of the current context
	 * @param parent view group to which the view will be attached
	 * @return the view to be set as convert view of this list item
	 */
	public View getView(LayoutInflater inflater, ViewGroup parent){
		// Inflated without attaching; the caller's list attaches the returned view.
		View view = inflater.inflate(R.layout.item_my_tresaure, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.slListItem = (SwipeLayout) view.findViewById(R.id.slListitem);
		viewHolder.ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail_IMT);
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle_IMT);
		viewHolder.tvReward = (TextView) view.findViewById(R.id.tvReward_IMT);
		viewHolder.tvDelete = (TextView) view.findViewById(R.id.tvDelete_IMT);
		viewHolder.tvValidIndicator = (TextView) view.findViewById(R.id.tvValidIndicator_IMT);
		viewHolder.mWrapperButtons = view.findViewById(R.id.wrapper_my_treasure_buttons);
		viewHolder.mButtonAccept = view.findViewById(R.id.btn_my_treasure_request_accept);
		viewHolder.mButtonReject = view.findViewById(R.id.btn_my_treasure_request_reject);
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
		ViewHolder viewHolder = (ViewHolder) reservedView.getTag();
		
		// Items waiting for a buy show accept and reject buttons instead of the reward and the
		// validity text, and cannot be swiped open for delete.
		if (mTreasure.isWaitingForBuy()) {
			viewHolder.slListItem.setSwipeEnabled(false);
			// Closes a row left swiped open by the treasure bound before, whose delete button it
			// would show.
			viewHolder.slListItem.close(true);
			viewHolder.tvValidIndicator.setVisibility(View.INVISIBLE);
			viewHolder.tvReward.setVisibility(View.GONE);
			viewHolder.mWrapperButtons.setVisibility(View.VISIBLE);
		} else {
			// The validity indicator is only visible for lost treasures, even though its text and
			// colour are always filled below.
			if(mTreasure.getStatus() != Status.LOST.getStatusId()){
				viewHolder.tvValidIndicator.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tvValidIndicator.setVisibility(View.VISIBLE);
			}
			
			// Every visibility set in the other branch is reset here, so a recycled view from a
			// waiting item is restored.
			viewHolder.tvReward.setVisibility(View.VISIBLE);
			viewHolder.mWrapperButtons.setVisibility(View.GONE);
			viewHolder.slListItem.setSwipeEnabled(true);
			viewHolder.slListItem.setShowMode(SwipeLayout.ShowMode.PullOut);
			viewHolder.slListItem.setDragEdge(SwipeLayout.DragEdge.Right);
			// Closed on each bind so a recycled row does not stay swiped open on another treasure.
			viewHolder.slListItem.close(true);
		}
		
		String urlToImage = getUrlFromTreasure(mTreasure);
		loadImage(context, urlToImage, viewHolder.ivThumbnail);
		viewHolder.tvTitle.setText(mTreasure.getTitle());
		// Reward text only for lost treasures; the empty string clears a recycled view.
		if(mTreasure.getStatus() == Status.LOST.getStatusId()){
			viewHolder.tvReward.setText(mTreasure.getReward());
		} else {
			viewHolder.tvReward.setText("");
		}
		
		// Valid purchases show green with the remaining days, built from the text, the difference
		// and a day unit joined by spaces; otherwise red with the invalid text.
		if(PurchaseUtil.isValidPurchase(mTreasure.getExpirationDate())){
			fillDataToValidationIndicator(context.getResources().getColor(R.color.green), 
					context.getText(R.string.remaining_time) + " " + PurchaseUtil.getDifference(mTreasure.getExpirationDate()) + " " + context.getString(R.string.days), viewHolder);
		} else {
			fillDataToValidationIndicator(context.getResources().getColor(R.color.red), context.getString(R.string.invalidate_subscription), viewHolder);
		}
		
		// Called on every bind; click listeners and the swipe listener are replaced, so a reused
		// view keeps one of each for the item bound last.
		initListeners(viewHolder);
	}
	
	public boolean isClickable() {
		return true;
	}
	
	/**
	 * 
	 * @return the current treasure
	 */
	public Treasure getTreasure() {
		return mTreasure;
	}

	/**
	 * Gets the R.id of the item's swipe layout.
	 * 
	 * @return the R.id of the item's swipe layout
	 */ 
	public int getSwipeLayoutResourceId() {
		return R.id.slListitem;
	}

	private void fillDataToValidationIndicator(int color, String message, ViewHolder viewHolder){
		viewHolder.tvValidIndicator.setBackgroundColor(color);
		viewHolder.tvValidIndicator.setText(message);
	}
	
	/**
	 * Returns null when the image file is missing; the error drawable then covers it.
	 */
	private String getUrlFromTreasure(Treasure currentTreasure){
		String url = null;
		ParseFile imageParseFile = currentTreasure.getParseObject().getParseFile("image1data");
		if(imageParseFile!=null){
			url = imageParseFile.getUrl();
		}
		return url;
	}
	
	private void loadImage(Context context, String url, ImageView currentImageView){
		
		Picasso.with(context)
			   .load(url)
			   .fit()
			   .centerCrop()
			   .error(R.drawable.no_image)
			   .placeholder(R.drawable.no_image)
			   .into(currentImageView);
	}

	private class ViewHolder{
		SwipeLayout slListItem;
		ImageView ivThumbnail;
		TextView tvTitle;
		TextView tvReward;
		TextView tvDelete;
		TextView tvValidIndicator;
		View mWrapperButtons;
		View mButtonReject;
		View mButtonAccept;
		SwipeLayout.SwipeListener mSwipeListener;
	}
	
	/**
	 * All three buttons share this item as listener; onClick tells them apart by view id.
	 */
	private void initListeners(ViewHolder viewHolder) {
		viewHolder.mButtonReject.setOnClickListener(this);
		viewHolder.mButtonAccept.setOnClickListener(this);
		viewHolder.tvDelete.setOnClickListener(this);
		
		viewHolder.slListItem.removeSwipeListener(viewHolder.mSwipeListener);
		viewHolder.mSwipeListener = new SwipeLayout.SwipeListener() {

			@Override
			public void onStartOpen(SwipeLayout layout) {
				// Reported at the start of opening, but only once fully closed, so callers see
				// opened before the drag ends.
				mSwipeLayoutOpenClosedListener.onSwipeLayoutOpened(layout);
			}

			@Override
			public void onOpen(SwipeLayout layout) {}

			@Override
			public void onStartClose(SwipeLayout layout) {}

			@Override
			public void onClose(SwipeLayout layout) {
				mSwipeLayoutOpenClosedListener.onSwipeLayoutClosed(layout);
			}

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {}
		};
		viewHolder.slListItem.addSwipeListener(viewHolder.mSwipeListener);
	}

	/**
	 * Ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvDelete_IMT:
				mDeleteClickedListener.onDeleteClicked(mTreasure);
				break;
			case R.id.btn_my_treasure_request_accept:
				mRequestClickListener.onAcceptClicked(mTreasure);
				break;
			case R.id.btn_my_treasure_request_reject:
				mRequestClickListener.onRejectClicked(mTreasure);
				break;
			default:
				break;
		}
	}
	
}
