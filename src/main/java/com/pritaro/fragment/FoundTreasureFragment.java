/*
 * Narrows the missing-treasure list to treasures with the FOUND status, reusing the parent's
 * layout, loading flow and callbacks. It overrides only the title, the empty-view text and the
 * three loading queries. The remote query is unfiltered when the fragment has no arguments and
 * filtered by the parent's mFilterParams when it does. Loading from the local data store always
 * uses the unfiltered status query.
 */
package com.pritaro.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.enums.Status;
import com.pritaro.model.FilterParams;

public class FoundTreasureFragment extends MissingTreasuresFragment{

    private FloatingActionButton fabAddTreasure;
    private TextView tvEmpty;

    /**
     * Because this always sets an arguments bundle, a fragment built here always takes the
     * filtered branch of loadTreasures, even when _params is null.
     */
    public static MissingTreasuresFragment newInstance(FilterParams _params){
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.findLost.FilterParams", _params);
        MissingTreasuresFragment fragment = new FoundTreasureFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setActionBar() {
        super.setActionBar();
        mActivity.setActionBarTitle(getString(R.string.found_treasures));

    }

    @Override
    protected void findUI(View _view) {
        // The parent's views are looked up first, then the two views that only this subclass uses.
        super.findUI(_view);
        tvEmpty = (TextView) _view.findViewById(R.id.tvEmptyView_FMT);
        fabAddTreasure = (FloatingActionButton) _view.findViewById(R.id.fabAddTreasure_FMT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tvEmpty is assigned in findUI during view creation, so it is set by the time this runs.
        initStaticData();
    }

    private void initStaticData() {
        tvEmpty.setText(R.string.found_treasure_empty_view);
    }

    @Override
    protected void loadTreasures() {
        // The branch depends on whether arguments exist at all, not on the filter values:
        // newInstance(null) still runs the filtered query.
        if(this.getArguments() == null) {
            TreasureWorker.getTreasuresByStatus(getActivity(), Status.FOUND.getStatusId(), this);
        } else {
            TreasureWorker.getFilteredMissingTreasures(getActivity(), mFilterParams, Status.FOUND.getStatusId(), this);
        }
    }

    @Override
    protected void loadTreasuresFromLocalDataStore() {
        // Unlike loadTreasures, no filter is applied here, so offline results can include
        // treasures the filter would have excluded.
        TreasureWorkerLocal.getTreasuresByStatus(getActivity(), Status.FOUND.getStatusId(), this);
    }

    @Override
    protected String getNameWhenClickAddTreasure() {
        // The parent uses this name when the add-treasure button is tapped, so the screen it opens
        // can tell which list started it.
        return FoundTreasureFragment.class.getSimpleName();
    }
}
