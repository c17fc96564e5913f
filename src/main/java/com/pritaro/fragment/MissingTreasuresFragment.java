package com.pritaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.activity.MissingTreasureFilterActivity;
import com.pritaro.activity.SearchActivity;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.adapter.MissingTreasuresAdapter;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.model.FilterParams;
import com.pritaro.model.Treasure;
import com.pritaro.model.layers.TreasureLayer;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.NetworkUtils;

import java.util.List;

/**
 * Lists other users' LOST treasures near the device, or the result of a filter when created through
 * newInstance. Offline it reads the treasures cached in the local datastore. FoundTreasureFragment
 * reuses the screen for FOUND treasures through the protected hooks.
 */
public class MissingTreasuresFragment extends Fragment implements OnItemsLoadCallback, View.OnClickListener {

    private static final String ARG_FILTER_PARAMS = "com.findLost.FilterParams";
    private static final int REQUEST_FILTER = 5003;

    protected BaseActivity mActivity;
    protected FilterParams mFilterParams;

    private ListView lvTreasures;
    private TextView tvEmptyView;
    private TextView tvSearch;
    private RelativeLayout rlMainContainer;
    private ProgressBar pbDownloadIndicator;
    private FloatingActionButton fabAddTreasure;
    private MissingTreasuresAdapter mAdapter;
    private boolean mIsDownloaded;

    public MissingTreasuresFragment() {
    }

    public static MissingTreasuresFragment newInstance(FilterParams _params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_FILTER_PARAMS, _params);
        MissingTreasuresFragment fragment = new MissingTreasuresFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFilterParams = getArguments().getParcelable(ARG_FILTER_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_missing_treasures, container, false);
        findUI(view);
        initAdapter();
        initListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar belongs to the activity, so it is set again whenever this screen returns.
        setActionBar();
        // A treasure opened from this list is marked seen; its row loses the grey background.
        mAdapter.updateSeenItemList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.hideTinderSwitcher();
    }

    protected void setActionBar() {
        mActivity.setActionBarTitle(getString(R.string.missing_treasures));
        mActivity.setActionBarMenuButtonListener((View.OnClickListener) mActivity);
        mActivity.setActionButtonVisible(true);
        mActivity.setActionButtonTitle(getString(R.string.filter));
        mActivity.setActionButtonBackground(0);
        mActivity.setActionBarActionListener(this);
        mActivity.showTinderSwitcher();
        mActivity.setDrawableToTinderSwitcher(R.drawable.ic_tinder);
        mActivity.setListenerToTinderSwitcher(this);
    }

    protected void findUI(View _view) {
        lvTreasures = (ListView) _view.findViewById(R.id.lvMissingTreasures_FMT);
        tvEmptyView = (TextView) _view.findViewById(R.id.tvEmptyView_FMT);
        tvSearch = (TextView) _view.findViewById(R.id.tvSearch_FMT);
        rlMainContainer = (RelativeLayout) _view.findViewById(R.id.rlMainContainer_FMT);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbProgressIndicator_FMT);
        fabAddTreasure = (FloatingActionButton) _view.findViewById(R.id.fabAddTreasure_FMT);
    }

    private void initAdapter() {
        mAdapter = new MissingTreasuresAdapter(mActivity);
        lvTreasures.setAdapter(mAdapter);
        lvTreasures.setEmptyView(tvEmptyView);
    }

    private void initListeners() {
        lvTreasures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTreasureDetails((Treasure) mAdapter.getItem(position));
            }
        });
        tvSearch.setOnClickListener(this);
        fabAddTreasure.setOnClickListener(this);
    }

    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            loadTreasures();
        } else {
            loadTreasuresFromLocalDataStore();
        }
        setUpVisibility();
    }

    /**
     * Without arguments the plain status query is used; with them, the filter from the arguments.
     */
    protected void loadTreasures() {
        if (getArguments() == null) {
            TreasureWorker.getTreasuresByStatus(mActivity, Status.LOST.getStatusId(), this);
        } else {
            TreasureWorker.getFilteredMissingTreasures(mActivity, mFilterParams, Status.LOST.getStatusId(), this);
        }
    }

    protected void loadTreasuresFromLocalDataStore() {
        TreasureWorkerLocal.getTreasuresByStatus(mActivity, Status.LOST.getStatusId(), this);
    }

    /**
     * The origin name handed to the category picker, the search and the card view.
     */
    protected String getNameWhenClickAddTreasure() {
        return MissingTreasuresFragment.class.getSimpleName();
    }

    private void setUpVisibility() {
        rlMainContainer.setVisibility(mIsDownloaded ? View.VISIBLE : View.GONE);
        pbDownloadIndicator.setVisibility(mIsDownloaded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess(List<Treasure> items) {
        if (!isAdded()) {
            return;
        }
        // The card view reads the same list.
        TreasureLayer.getInstance(mActivity).setTreasures(items);
        mAdapter.setTreasureList(items);
        mAdapter.updateSortBy(SharedPreferences.getTreasureSortBy());
        mAdapter.notifyDataSetChanged();
        mIsDownloaded = true;
        setUpVisibility();
    }

    @Override
    public void onFailure(String error) {
        if (isAdded()) {
            Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            // The filter screen has stored the shown types; the sort comes back in the result.
            ScannerCategory sortBy = data.getParcelableExtra("sort_by_item");
            mAdapter.updateShowList();
            mAdapter.updateSortBy(sortBy);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action_textView:
                startActivityForResult(new Intent(mActivity, MissingTreasureFilterActivity.class), REQUEST_FILTER);
                ActivityAnimationHelper.openActivityWithAnimationToTop(mActivity);
                break;
            case R.id.ivTinderSwitch_ABL:
                // The card view needs at least one treasure to show.
                if (mAdapter.getCount() > 0) {
                    FragmentReplacer.replace(mActivity, TinderFragment.newInstance(getNameWhenClickAddTreasure()));
                }
                break;
            case R.id.tvSearch_FMT:
                startActivity(SearchActivity.newIntent(mActivity, getNameWhenClickAddTreasure()));
                ActivityAnimationHelper.openActivityWithAnimation(mActivity);
                break;
            case R.id.fabAddTreasure_FMT:
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
                } else {
                    mActivity.openCategoryActivity(getNameWhenClickAddTreasure());
                }
                break;
        }
    }

    private void openTreasureDetails(Treasure _treasure) {
        SharedPreferences.setMissingTreasureSeenItem(_treasure.getId());
        mAdapter.updateSeenItemList();
        Intent intent = new Intent(mActivity, TreasureDetailsActivity.class);
        intent.putExtra("treasureId", _treasure.getId());
        startActivity(intent);
        ActivityAnimationHelper.openActivityWithAnimation(mActivity);
    }
}
