/*
 * Lists the search results held by the hosting search activity and opens the details screen for a
 * tapped result. onAttach keeps the host cast to SearchActivity, and onCreateView then builds the
 * adapter from that activity's treasure list, so attachment must come first. A tap marks the
 * treasure as seen in shared preferences and refreshes the adapter's seen markers. It then starts
 * the details activity with the treasure id and plays the opening animation. The fragment also
 * registers itself for the action-bar menu button, whose click acts as Back.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritaro.R;
import com.pritaro.activity.SearchActivity;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.adapter.SearchResultAdapter;
import com.pritaro.adapter.search.SearchResultItem;
import com.pritaro.global.SharedPreferences;
import com.pritaro.utils.ActivityAnimationHelper;

public class FilterSearchResultFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mlistView;
    private SearchActivity mActivity;
    private SearchResultAdapter mSearchResultAdapter;
    private boolean isSearching;

    @Override
    public void onClick(View v) {
        // Registered as the action-bar menu button listener in setActionBar, so pressing that
        // button leaves this screen as Back would.
        mActivity.onBackPressed();
    }

    public static FilterSearchResultFragment newInstance() {
        return new FilterSearchResultFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a SearchActivity, so this fragment
        // can only be shown there.
        mActivity = (SearchActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        mlistView = (ListView) rootView.findViewById(R.id.searcherListView);
        mSearchResultAdapter = new SearchResultAdapter(getActivity());
        // The results are not fetched here; they come from whatever list the host activity
        // currently holds.
        mSearchResultAdapter.setTreasureList(mActivity.getTreasureList());
        mlistView.setAdapter(mSearchResultAdapter);
        mlistView.setOnItemClickListener(this);
        setActionBar();
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResultItem searchResultItem = mSearchResultAdapter.getItem(position);
        String treasureId = searchResultItem.getTreasure().getId();
        // The seen mark is saved before the adapter refresh, so the row already shows as seen when
        // the user comes back from the details screen.
        SharedPreferences.setMissingTreasureSeenItem(treasureId);
        mSearchResultAdapter.updateSeenItemList();
        Intent intent = new Intent(getActivity(), TreasureDetailsActivity.class);
        // The details screen gets only the id, under the key "treasureId", not the whole result
        // object.
        intent.putExtra("treasureId", treasureId);
        startActivity(intent);
        // Runs after startActivity so the transition applies to the activity just launched.
        openActivityWithAnimation();
    }

    private void openActivityWithAnimation(){
        ActivityAnimationHelper.openActivityWithAnimation(mActivity);
    }

    private void setActionBar(){
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarBackButtonEnable(true);
        mActivity.setActionBarMenuButtonListener(this);
        mActivity.setActionBarTitle(mActivity.getString(R.string.result));
        mActivity.setActionButtonTitle("");
        mActivity.setActionButtonBackground(0);
    }

}
