/*
 * Shows group messages by wrapping each FLCustomMessage in a GroupMessageItem that inflates and
 * binds its own row view. setMessageList replaces the content and notifies the list; getView asks
 * the item at the position to create a view only when none is recycled, then always binds it.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.groupmessage.GroupMessageItem;
import com.pritaro.model.FLCustomMessage;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mLayoutInflater;
	private final List<GroupMessageItem> mMessageList;

	public GroupMessageAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mMessageList = new ArrayList<GroupMessageItem>();
	}

	/**
	 * Builds new wrappers from the given list, so later changes to that list have no effect until
	 * this is called again.
	 */
	public void setMessageList(List<FLCustomMessage> list) {
		mMessageList.clear();
		for (FLCustomMessage message : list) {
			mMessageList.add(new GroupMessageItem(message));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageList.size();
	}

	@Override
	public GroupMessageItem getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMessageItem item = getItem(position);
		// A recycled view is passed straight to bindView of whichever item now holds the position.
		if (convertView == null) {
			convertView = item.createView(parent, mLayoutInflater);
		}
		item.bindView(convertView, mContext);
		return convertView;
	}
}
