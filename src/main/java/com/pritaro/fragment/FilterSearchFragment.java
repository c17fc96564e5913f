/*
 * Collects search criteria through a SearchParamManager, runs a filtered treasure query and then
 * opens the result list or shows a no-result dialog. The caller's simple class name picks lost or
 * found status the same way as in the scanner. The chosen category and the parameters survive
 * recreation through saved state, the category as its enum ordinal and the parameters as a
 * Parcelable. The app flavor decides which parameters must be present before a search starts, and
 * isSearching blocks a second query until the first one reports back.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.SearchActivity;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;
import com.pritaro.fragment.filtersearch.SearchParamManager;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.model.FilterParams;
import com.pritaro.model.Treasure;
import com.pritaro.utils.FragmentReplacer;
import com.pritaro.utils.NetworkUtils;

import java.util.List;

public class FilterSearchFragment extends Fragment implements SearchParamManager.SearchParamListener {
    private static final String KEY_SCANNER_CATEGORY = "scanner-category";
    private static final String KEY_SEARCH_PARAM = "search-param";
    private SearchActivity mActivity;
    private String mFromFragment;
    private int mStatus;
    /**
     * Replaced on each search click and written to saved state, so a restored screen shows the
     * last submitted criteria.
     */
    private FilterParams mSearchParams;
    /**
     * Set by the param manager's callback; null means no category has been chosen yet.
     */
    private ScannerCategory mSelectedCategory;
    private boolean isSearching;

    public static FilterSearchFragment newInstance(final String _fromFragment) {
        final Bundle args = new Bundle();
        args.putString("extra_fragment", _fromFragment);

        final FilterSearchFragment fragment = new FilterSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SearchActivity; the cast throws otherwise.
        mActivity = (SearchActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExtra();
        initStatus();
    }

    private void checkExtra() {
        final Bundle args = getArguments();

        if (args == null || args.size() == 0) {
            return;
        }

        mFromFragment = args.getString("extra_fragment");
    }

    private void initStatus() {
        mStatus = MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment) ? Status.LOST.getStatusId()
                : Status.FOUND.getStatusId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh parameter object is made first and replaced by the saved one when state exists.
        mSearchParams = new FilterParams();

        if (savedInstanceState != null) {
            initFromSavedSate(savedInstanceState);
        }

        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        final LinearLayout wrapperParams = (LinearLayout) rootView.findViewById(R.id.wrapper_search_params);

        final SearchParamManager searchParamManager = new SearchParamManager(wrapperParams, getActivity(), this);

        // Without a remembered category the manager starts blank; otherwise it rebuilds the form
        // from the saved category and parameters.
        if (mSelectedCategory == null) {
            searchParamManager.init();
        } else {
            searchParamManager.init(mSelectedCategory, mSearchParams);
        }

        setActionBar();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The key is written only when a category exists, which is why restoring falls back to -1.
        if (mSelectedCategory != null) {
            outState.putInt(KEY_SCANNER_CATEGORY, mSelectedCategory.ordinal());
        }

        outState.putParcelable(KEY_SEARCH_PARAM, mSearchParams);

        super.onSaveInstanceState(outState);
    }

    private void initFromSavedSate(final Bundle savedState) {
        final int selectedCategoryPosition = savedState.getInt(KEY_SCANNER_CATEGORY, -1);

        // -1 marks no saved category; any other value indexes the enum constants by ordinal.
        if (selectedCategoryPosition != -1) {
            mSelectedCategory = ScannerCategory.values()[selectedCategoryPosition];
        }

        mSearchParams = savedState.getParcelable(KEY_SEARCH_PARAM);
    }

    @Override
    public void onDestroyView() {
        // Leaves the action button enabled for whatever screen follows; setActionBar hides it on
        // this screen.
        mActivity.setActionBtnEnabled(true);
        super.onDestroyView();
    }

    private void setActionBar() {
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarBackButtonEnable(true);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(mActivity.getString(R.string.search));
        mActivity.setActionButtonTitle("");
        mActivity.setActionButtonBackground(0);
        mActivity.setActionBarMenuButtonListener(mActivity);
    }

    private void searchClicked(FilterParams parameters) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            networkIsNotAvailable();
        }

        // Ignores a new search while one is still pending.
        if (!isSearching) {
            isSearching = true;
            searchTreasures(parameters);
        }
    }

    private void networkIsNotAvailable() {
        Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
    }

    private void searchTreasures(FilterParams params) {
        final ProgressDialog progressDialog = ProgressDialog.show(mActivity, null, null);
        TreasureWorker.getFilteredMissingTreasures(mActivity, params, mStatus, new OnItemsLoadCallback() {
            @Override
            public void onSuccess(List<Treasure> list) {
                progressDialog.hide();
                mActivity.setActionBtnEnabled(true);
                // The list is handed to the activity before the isAdded check, so it is stored
                // even if the user has left.
                mActivity.setTreasureList(list);
                isSearching = false;
                // The user may have left the screen while the search ran.
                if (!isAdded()) {
                    return;
                }
                // An empty result shows a dialog and stays here; otherwise the result fragment
                // replaces this one.
                if(list.isEmpty()){
                    showDialog(mActivity, getString(R.string.no_result));
                } else {
                    FragmentReplacer.replaceCurrentFragment(mActivity, FilterSearchResultFragment.newInstance());
                }
            }

            @Override
            public void onFailure(String error) {
                progressDialog.hide();
                // The error text is unused; only the dialog and the search flag are reset.
                isSearching = false;
            }
        });
    }

    @Override
    public void onCategorySelected(ScannerCategory category) {
        mSelectedCategory = category;
    }

    @Override
    public void onSearchClicked(FilterParams searchParams) {
        // Stored before validation, so rejected criteria are still kept in saved state and can be
        // corrected.
        mSearchParams = searchParams;

        switch (AppFlavor.getCurrentAppType()) {
            // Each flavor has its own required fields; flavors not listed here search with
            // whatever was entered.
            case KEROAC:
                if (searchParams.isMissingVehicleParams()) {
                    showDialog(mActivity, getString(R.string.parameters_are_required));
                    return;
                }
                break;
            case PETRYST:
                if (searchParams.isMissingPetParams()) {
                    showDialog(mActivity, getString(R.string.search_criteria));
                    return;
                }
                break;
            default:
                break;
        }

        searchClicked(searchParams);
    }

    /**
     * A message dialog with a single OK button that only closes it.
     */
    private void showDialog(final SearchActivity activity, String message) {
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(activity, message);
        customDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
