/*
 * Lets the user pick which categories to scan for and a radius, then queries treasures around a
 * point and offers to open the matches. The arguments hold an optional central position and the
 * simple name of the calling fragment. That name chooses lost or found status, the title, the
 * dialog wording and which list fragment opens. Each category tap is saved to the app's
 * SharedPreferences, and a scan reads that saved list back rather than the list view. The
 * isScanning flag blocks overlapping scans from scan start until a result-dialog button is pressed
 * or the load fails.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.ScannerActivity;
import com.pritaro.adapter.ScannerListAdapter;
import com.pritaro.adapter.renderable.BaseSettingsRenderable;
import com.pritaro.adapter.renderable.CategoryRenderable;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.model.FilterParams;
import com.pritaro.model.Treasure;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class FilterScannerFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final int REQUEST_CODE_LOCATION = 102;
    private ListView mlistView;
    private List<ScannerCategory> mCategoryList;
    private RelativeLayout mSeekbarLayout;
    private SeekBar mSeekbarKm;
    private TextView mTextViewKm;
    /**
     * Until onProgressChanged fires, a scan sends this initial 1 as the radius.
     */
    private int mRadius = 1;
    private ScannerActivity mActivity;
    private String mFromFragment;
    /**
     * Status id passed to the treasure query, fixed once in onCreate by initStatus.
     */
    private int mStatus;
    /**
     * Kept from the latest scan so the dialog's show button can open the list with the same
     * filter.
     */
    private FilterParams mParams;
    private LatLng mCentralPoint;
    private Location currentLocation;
    /**
     * Set when a scan starts and cleared only by a dialog button or onFailure, so scan taps in
     * between are ignored.
     */
    private boolean isScanning = false;
    private OnViewActiveListener activeListener;

    /**
     * Both values go into the arguments under the keys checkExtra reads back; the parcelable is
     * read as a LatLng, so another type would fail that assignment.
     */
    public static FilterScannerFragment newInstance(Parcelable _parcelable, String _fromFragment) {
        final Bundle args = new Bundle();
        args.putParcelable("extra_position", _parcelable);
        args.putString("extra_fragment", _fromFragment);
        final FilterScannerFragment fragment = new FilterScannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a ScannerActivity and throws ClassCastException
        // otherwise; every other method relies on mActivity.
        mActivity = (ScannerActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkExtra must run first because initStatus reads the mFromFragment it sets.
        checkExtra();
        initStatus();
    }

    private void checkExtra() {
        final Bundle args = getArguments();

        // With no arguments, both the central point and the caller name stay null, which later
        // means found status and a location-based center.
        if (args == null || args.size() == 0) {
            return;
        }

        mCentralPoint = args.getParcelable("extra_position");
        mFromFragment = args.getString("extra_fragment");
    }

    private void initStatus() {
        // A plain string compare on the simple class name: only MissingTreasuresFragment gives
        // LOST; any other value, null included, gives FOUND.
        mStatus = MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment) ? Status.LOST.getStatusId()
                : Status.FOUND.getStatusId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_scanner, container, false);

        // The views must be found first, since the seek bar, list and listener setup below all
        // dereference them.
        findViews(rootView);
        initSeekBar();
        initListView();
        setListeners();
        setActionBar();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // scanTreasures disables the action button, so it is re-enabled here in case the view goes
        // away before a callback restores it.
        mActivity.setActionBtnEnabled(true);
        super.onDestroyView();
    }

    private void createDialog(final int _result) {
        final StringBuilder stringBuilder = new StringBuilder();

        // The missing-list title format takes the count as an argument; otherwise the count is
        // prefixed, e.g. 3 gives "3 " followed by the found-treasure text.
        if (MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment)) {
            stringBuilder.append(mActivity.getString(R.string.scanner_dialog_result_title, _result));
        } else {
            stringBuilder.append(_result).append(' ').append(mActivity.getString(R.string.scanner_dialog_found_treasure));
        }

        stringBuilder.append('\n').append(mActivity.getString(R.string.scanner_dialog_do_you_want_to_download));

        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(mActivity, stringBuilder.toString());
        customDialog.setNegativeButton(R.string.scanner_dialog_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog is what ends a scan, so a new scan is possible only after
                // either button is pressed.
                isScanning = false;
                customDialog.dismiss();
            }
        });
        customDialog.setPositiveButton(R.string.scanner_dialog_show, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses mParams from the scan that produced this dialog.
                startFilteredMissingTreasureFragment(mParams);
                isScanning = false;
                customDialog.dismiss();
            }
        });
        // Not cancelable, so the dialog cannot be dismissed without a button that clears
        // isScanning.
        customDialog.setCancelable(false);
        customDialog.show();
    }

    private void findViews(View _rootView) {
        mlistView = (ListView) _rootView.findViewById(R.id.scannerListView);
        mTextViewKm = (TextView) _rootView.findViewById(R.id.scannerTextViewKm);
        mSeekbarKm = (SeekBar) _rootView.findViewById(R.id.scannerSeekBar);
        mSeekbarLayout = (RelativeLayout) _rootView.findViewById(R.id.scannerSeekBarRelativeLayout);
    }

    private void initListView() {
        // ScannerCategory is an enum, so the selected flag set here lives on shared constants and
        // is seen by any other code reading them.
        mCategoryList = ScannerCategory.getShowList();
        final List<ScannerCategory> selectedList = SharedPreferences.getShowTypeList();

        // Brings each category's flag in line with the saved selection, so the rows reflect
        // preferences from earlier visits.
        for (ScannerCategory category : mCategoryList) {
            if (selectedList.contains(category)) {
                category.setSelected(true);
            } else {
                category.setSelected(false);
            }
        }

        final List<BaseSettingsRenderable> renderables = new ArrayList<BaseSettingsRenderable>();

        // Renderables are built in mCategoryList order, which lets onItemClick index mCategoryList
        // by the clicked row position.
        for (int i = 0; i < mCategoryList.size(); i++) {
            final CategoryRenderable renderable = new CategoryRenderable(mCategoryList.get(i), null);
            renderables.add(renderable);
        }

        final ScannerListAdapter adapter = new ScannerListAdapter(renderables, LayoutInflater.from(getActivity()));

        mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mlistView.setAdapter(adapter);
    }

    private void initSeekBar() {
        // With the 0..99 progress range, onProgressChanged maps the bar to radii of 10 through
        // 1000 km.
        mSeekbarKm.setMax(99);
    }

    private void setListeners() {
        mlistView.setOnItemClickListener(this);
        mSeekbarKm.setOnSeekBarChangeListener(this);
    }

    private void switchCheckbox(ImageView imageView) {
        if (imageView.isSelected()) {
            imageView.setSelected(false);
        } else {
            imageView.setSelected(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model flag and the row's check image are flipped separately, so they stay matched
        // only while they start matched.
        final ScannerCategory category = mCategoryList.get(position);

        if (category.isSelected()) {
            category.setSelected(false);
        } else {
            category.setSelected(true);
        }

        // Preferences are written on every tap, so the selection survives leaving the screen and
        // is what scanTreasures reads.
        saveToPreferences();

        final ImageView imageViewCheck = (ImageView) view.findViewById(R.id.scanner_item_check_imageView);
        switchCheckbox(imageViewCheck);
    }

    private void saveToPreferences() {
        // Only selected categories are stored, in list order; with none selected an empty list is
        // saved.
        final List<ScannerCategory> checkedOnlyList = new ArrayList<ScannerCategory>();

        for (ScannerCategory category : mCategoryList) {
            if (category.isSelected()) {
                checkedOnlyList.add(category);
            }
        }

        SharedPreferences.setShowTypeList(checkedOnlyList);
    }

    private void setActionBar() {
        // Shows the action button labelled as scan and routes its clicks to this fragment's
        // onClick.
        mActivity.setActionButtonVisible(true);
        mActivity.setActionBarBackButtonEnable(true);
        mActivity.setActionBarMenuButtonListener(mActivity);
        if (MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment)) {
            mActivity.setActionBarTitle(mActivity.getString(R.string.scanner_title_misssing));
        } else {
            mActivity.setActionBarTitle(mActivity.getString(R.string.scanner_title_found));
        }
        mActivity.setActionButtonTitle(mActivity.getString(R.string.scan));
        mActivity.setActionButtonBackground(0);
        mActivity.setActionBarActionListener(this);
        mActivity.setActionBarMenuButtonListener(mActivity);
    }

    private Location getLastKnownLocation() {

        // The first non-null fix is cached; a null result is looked up again on the next call.
        if (currentLocation == null) {
            currentLocation = LocationUtil.getLastKnownLocation(getActivity().getApplicationContext());
        }
        return currentLocation;
    }

    private FilterParams getFilterParams(ArrayList<Integer> filterList) {
        final FilterParams params = new FilterParams();

        params.setFilterList(filterList);
        params.setRadius(mRadius);
        // The center may be null when neither an argument position nor a last known location
        // exists.
        params.setCurrentPossition(getCentralPoint());

        return params;
    }

    private LatLng getCentralPoint() {
        // A position passed in the arguments takes priority over the device location.
        if (mCentralPoint != null) {
            return mCentralPoint;
        }

        currentLocation = getLastKnownLocation();

        return currentLocation != null ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()) : null;
    }

    private void startFilteredMissingTreasureFragment(final FilterParams _params) {
        final Fragment fragment;

        // Opens the list matching the caller: missing treasures for the missing screen, found
        // treasures otherwise.
        if (isMissingTreasure()) {
            fragment = MissingTreasuresFragment.newInstance(_params);
        } else {
            fragment = FoundTreasureFragment.newInstance(_params);
        }

        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(mActivity.getContainerId(), fragment).commitAllowingStateLoss();
    }

    private boolean isMissingTreasure() {
        return MissingTreasuresFragment.class.getSimpleName().equals(mFromFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the action bar's scan button is handled; other ids are ignored.
            case R.id.action_bar_action_textView:
                scanClicked();
                break;
            default:
                break;
        }
    }

    private void scanClicked() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            networkIsNotAvailable();
        }

        // A second tap during a pending scan does nothing; the button is also disabled until a
        // callback.
        if (!isScanning) {
            isScanning = true;
            scanTreasures();
            mActivity.setActionBtnEnabled(false);
        }
    }

    private void networkIsNotAvailable() {
        Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
    }

    private void scanTreasures() {
        final ArrayList<Integer> filterList = new ArrayList<Integer>();

        // The filter comes from saved preferences, so it holds sub-category ids of the selected
        // categories, or nothing if none is selected.
        for (ScannerCategory category : SharedPreferences.getShowTypeList()) {
            filterList.add(category.getSubCategoryId());
        }

        mParams = getFilterParams(filterList);

        TreasureWorker.getFilteredMissingTreasures(mActivity, mParams, mStatus, new OnItemsLoadCallback() {
            @Override
            public void onSuccess(List<Treasure> list) {
                // The button is re-enabled but isScanning stays true until the dialog created here
                // is closed.
                mActivity.setActionBtnEnabled(true);
                mActivity.playSound();
                createDialog(list.size());
            }

            @Override
            public void onFailure(String error) {
                // The error text is not used; only the button and the scan flag are reset.
                mActivity.setActionBtnEnabled(true);
                isScanning = false;
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Progress 4, for example, shows "50 km" and sets the radius to 50.
        mTextViewKm.setText((i + 1) * 10 + " " + mActivity.getString(R.string.km));
        mRadius = (i + 1) * 10;
    }

    /**
     * Required by the listener interface; only progress changes matter here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
