/*
 * Builds and fills the header row that titles a group of treasures. The constructor keeps only the
 * status id of the treasure it is given. getView inflates the row and stores a holder in its tag,
 * and bindView reads that tag to set the title, so a view must come from getView before it is
 * bound.
 */
package com.pritaro.adapter.testtreasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.Status;
import com.pritaro.model.Treasure;

/**
 * Header list item showing the title for a group of treasures, chosen by their status.
 *
 */
public class TreasureHeaderItem {

	private final int mStatusId;

	public TreasureHeaderItem(Treasure treasure) {
		mStatusId = treasure.getStatus();
	}

	public View getView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_header_my_treasures, parent, false);
		HeaderViewHolder viewHolder = new HeaderViewHolder();
		viewHolder.tvHeader = (TextView) view.findViewById(R.id.tvHeader_IHMT);
		// The tag carries the holder, so a recycled view can be rebound without looking up its
		// TextView again.
		view.setTag(viewHolder);
		return view;
	}
	
	public void bindView(View reservedView, Context context) {
		HeaderViewHolder viewHolder = (HeaderViewHolder) reservedView.getTag();
		
		// Only FOUND gets its own title; every other status, LOST included, falls to the default
		// title.
		switch(Status.findByStatusId(mStatusId)){
			case FOUND:
				viewHolder.tvHeader.setText(context.getString(R.string.found_treasures));
				break;
			default:
				viewHolder.tvHeader.setText(context.getString(R.string.my_treasures));
				break;
		}
	}
	
	private class HeaderViewHolder{
		TextView tvHeader;
	}
	
}
