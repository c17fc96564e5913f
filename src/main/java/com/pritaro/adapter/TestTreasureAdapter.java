/*
 * Drives a sticky-header swipe list of treasures. setTreasureList copies and sorts the treasures,
 * then wraps each one in a MyTreasureItem that supplies the swipe layout id, creates the view and
 * binds it, with this adapter passed in as the delete listener. Header ids split the rows into two
 * groups by whether a treasure's status is above LOST's status id, and each header view is built
 * from the treasure at that position. A delete marks the treasure removed, saves it, drops it from
 * the list and rebuilds every row.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.pritaro.adapter.testtreasure.MyTreasureItem;
import com.pritaro.adapter.testtreasure.TreasureHeaderItem;
import com.pritaro.enums.Status;
import com.pritaro.listener.SwipeLayoutOpenClosedListener;
import com.pritaro.listener.TreasureDeleteListener;
import com.pritaro.listener.TreasureRequestClickListener;
import com.pritaro.model.Treasure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The type Test treasure adapter.
 */
public class TestTreasureAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, TreasureDeleteListener {

    /**
     * The constant TAG.
     */
    public static final String TAG = "TestTreasureAdapter";

    private final Context mContext;

    private final LayoutInflater mLayoutInflater;

    private final SwipeLayoutOpenClosedListener mSwipeLayoutOpenClosedListener;

    private final TreasureRequestClickListener mRequestClickListener;

    /**
     * One MyTreasureItem per entry in mTreasureList, in the same order; positions index this list.
     */
    private final List<MyTreasureItem> mRenderableList;

    private final List<Treasure> mTreasureList;

    /**
     * Instantiates a new Test treasure adapter.
     *
     * @param _context                      the context
     * @param _swipeLayoutOpenClosedListener the swipe layout open closed listener
     * @param requestClickListener          the request click listener
     */
    public TestTreasureAdapter(Context _context, SwipeLayoutOpenClosedListener _swipeLayoutOpenClosedListener, TreasureRequestClickListener requestClickListener ) {
        mContext = _context;
        mSwipeLayoutOpenClosedListener = _swipeLayoutOpenClosedListener;
        mLayoutInflater = LayoutInflater.from(_context);
        mRequestClickListener = requestClickListener;

        mRenderableList = new ArrayList<>();
        mTreasureList = new ArrayList<>();
    }

    /**
     * Sets treasure list.
     *
     * @param _treasureList the treasure list
     */
    public void setTreasureList(List<Treasure> _treasureList) {
        mTreasureList.clear();
        mTreasureList.addAll(_treasureList);
        // Treasures with status up to LOST's id sort before those above it. For example, lhs at
        // LOST and rhs above LOST returns -1. Within a group, a treasure waiting to be bought
        // comes first: lhs waiting and rhs not waiting keeps the starting -1, and the reverse
        // returns 1. Two treasures with the same waiting state compare as 0, and Collections.sort
        // is stable, so they keep their input order.
        Collections.sort(mTreasureList, new Comparator<Treasure>() {
            @Override
            public int compare(Treasure lhs, Treasure rhs) {
                int result = -1;
                if (rhs.getStatus() > Status.LOST.getStatusId() && lhs.getStatus() <= Status.LOST.getStatusId()) {
                    result = -1;
                } else if (rhs.getStatus() <= Status.LOST.getStatusId() && lhs.getStatus() > Status.LOST.getStatusId()) {
                    result = 1;
                } else if (!lhs.isWaitingForBuy() && rhs.isWaitingForBuy()) {
                    result = 1;
                } else if (!lhs.isWaitingForBuy() || rhs.isWaitingForBuy()) {
                    result = 0;
                }
                return result;
            }
        });
        generateRenderableList();
    }

    /**
     * Creates fresh items for every treasure and then notifies, so each item's view state is
     * rebuilt from its treasure.
     */
    private void generateRenderableList(){
        mRenderableList.clear();
        for (Treasure treasure : mTreasureList) {
            mRenderableList.add(new MyTreasureItem(treasure, mSwipeLayoutOpenClosedListener, this, mRequestClickListener));
        }
        notifyDataSetChanged();
    }

    /**
     * BaseSwipeAdapter asks for the swipe layout id per position, then calls generateView for new
     * views and fillValues to bind every view, including recycled ones.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return getItem(position).getSwipeLayoutResourceId();
    }

    @Override
    public View generateView(int position, ViewGroup _viewGroup) {
         return getItem(position).getView(mLayoutInflater, _viewGroup);
    }

    @Override
    public void fillValues(int _position, View _convertView) {
        getItem(_position).bindView(_convertView, mContext);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header item is made on every call. A recycled header view is only rebound, not
        // recreated.
        TreasureHeaderItem headerItem = new TreasureHeaderItem(getItem(position).getTreasure());

        if (convertView == null) {
            convertView = headerItem.getView(mLayoutInflater, parent);
        }
        headerItem.bindView(convertView, mContext);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Status above LOST's id gives header 1, otherwise 0. The sort in setTreasureList places
        // all header-0 rows before all header-1 rows, so each header covers one contiguous run.
        return getItem(position).getTreasure().getStatus() > Status.LOST.getStatusId() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return mRenderableList.size();
    }

    @Override
    public MyTreasureItem getItem(int position) {
        return mRenderableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it shifts after a delete or a re-sort.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isClickable();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which defers to the item's
        // isClickable.
        return false;
    }

    @Override
    public void onDeleteClicked(Treasure treasure) {
        // The treasure is flagged as removed and saved rather than deleted. It is then dropped
        // from the list by equals, and every row is rebuilt in the existing sorted order.
        treasure.setIsRemoved(true);
        treasure.save();
        mTreasureList.remove(treasure);
        generateRenderableList();
    }
}
