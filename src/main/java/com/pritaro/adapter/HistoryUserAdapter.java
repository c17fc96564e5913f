/*
 * Builds a history list of users from treasure sales: one row per accepted sale paired with its
 * seller's UserInfo, then a final row for the current holder. Callers supply the sales, the user
 * infos and optionally a current user, then call generateRenderableList. Only that method rebuilds
 * the rows and notifies the view, so the setters alone change nothing on screen.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.historyuser.HistoryUserItem;
import com.pritaro.model.TreasureSale;
import com.pritaro.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryUserAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Keyed by the Parse user objectId, and looked up with each sale's seller objectId.
	 */
	private final HashMap<String, UserInfo> mUserInfoMap;
	private final List<HistoryUserItem> mRenderableList;
	private final List<TreasureSale> mTreasureSaleList;
	private UserInfo mCurrentUser;

	public HistoryUserAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

		mUserInfoMap = new HashMap<String, UserInfo>();
		mRenderableList = new ArrayList<HistoryUserItem>();
		mTreasureSaleList = new ArrayList<TreasureSale>();
	}

	@Override
	public int getCount() {
		return mRenderableList.size();
	}

	@Override
	public HistoryUserItem getItem(int position) {
		return mRenderableList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryUserItem item = getItem(position);
		if (convertView == null) {
			convertView = item.createView(parent, mLayoutInflater);
		}
		item.bindView(convertView, mContext);
		return convertView;
	}

	public void setTreasureSaleList(List<TreasureSale> list) {
		mTreasureSaleList.clear();
		mTreasureSaleList.addAll(list);
	}

	public void setUserInfoList(List<UserInfo> list) {
		mUserInfoMap.clear();
		for (UserInfo userInfo : list) {
			// Two entries with the same objectId keep only the later one.
			mUserInfoMap.put(userInfo.getParseUser().getObjectId(), userInfo);
		}
	}

	public void generateRenderableList() {
		mRenderableList.clear();
		TreasureSale currentSale = null;
		// Accepted sales keep their list order; a seller missing from the map gives the row a null
		// UserInfo.
		for (TreasureSale sale : mTreasureSaleList) {
			if (sale.isAccepted()) {
				mRenderableList.add(new HistoryUserItem(sale, mUserInfoMap.get(sale.getSeller().getObjectId())));
			} else {
				// With several unaccepted sales, the last one in list order wins.
				currentSale = sale;
			}
		}

		// An explicit current user replaces the one derived from sales. Example: sales [A
		// accepted, B not accepted] give rows A's seller then B's seller; with a current user set
		// they give A's seller then that user.
		if (mCurrentUser != null) {
			mRenderableList.add(new HistoryUserItem(mCurrentUser));
		} else {
			if (currentSale != null) {
				mRenderableList.add(new HistoryUserItem(mUserInfoMap.get(currentSale.getSeller().getObjectId())));
			}
		}

		notifyDataSetChanged();
	}

	public void setCurrentUser(UserInfo user) {
		// Takes effect only on the next generateRenderableList.
		mCurrentUser = user;
	}
}
