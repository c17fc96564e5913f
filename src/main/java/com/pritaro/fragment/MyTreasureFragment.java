/*
 * Shows the current user's treasures in a list with sticky headers. The data comes from the
 * network when it is available and from the local data store otherwise. Control runs from
 * onCreateView through initUI, initAdapter, initListeners and loadTreasures. Results come back
 * through onSuccess or onFailure, and a success sorts the list, binds it to the adapter and swaps
 * the progress bar for the content. The list reloads on a TransactionEvent from the event bus,
 * after a successful edit, and after an accept or reject succeeds. The host activity must be a
 * MainActivity that also implements OnViewActiveListener.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.TreasureDetailsSimpleActivity;
import com.pritaro.activity.TreasureEditorActivity;
import com.pritaro.adapter.TestTreasureAdapter;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.dialog.ConfirmRequestDialog;
import com.pritaro.dialog.CongratulationDialog;
import com.pritaro.dialog.DialogFactory;
import com.pritaro.listener.ApiCallbackTreasureSaleAccept;
import com.pritaro.listener.ApiCallbackTreasureSaleReject;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.listener.SwipeLayoutOpenClosedListener;
import com.pritaro.listener.TreasureRequestClickListener;
import com.pritaro.model.Treasure;
import com.pritaro.model.TreasureSale;
import com.pritaro.model_event.TransactionEvent;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.NetworkUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own callback for list loading, swipe state, request buttons and sale
 * accept/reject results, so each of these flows ends in a method of this class.
 */
public class MyTreasureFragment extends Fragment implements SwipeLayoutOpenClosedListener,
        View.OnClickListener, OnItemsLoadCallback ,TreasureRequestClickListener, ApiCallbackTreasureSaleReject ,ApiCallbackTreasureSaleAccept {

    /**
     * Set in onAttach by a cast, so a host that is not a MainActivity fails with a
     * ClassCastException at attach time.
     */
    private MainActivity mActivity;

    private StickyListHeadersListView myTreasureListView;
    private TextView tvEmptyView;
    private RelativeLayout rlMainContainer;
    private ProgressBar pbDownloadIndicator;
    private FloatingActionButton fabAddTreasure;
    private TestTreasureAdapter myTreasuresAdapter;
    private ProgressDialog progressDialog;

    private OnViewActiveListener mOnViewActiveListener;

    /**
     * Lets onActivityResult recognise results that come back from the editor launched in
     * initListeners.
     */
    private static final int ACTIVITY_REQUEST_TREASURE_EDIT = 5002;
    /**
     * Starts false and is set true only in processResponse, and this class never resets it. After
     * the first successful load, later reloads therefore keep the content visible instead of
     * showing the progress bar again.
     */
    private boolean mIsDownloaded;

    public MyTreasureFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts use the same activity, so it must satisfy both types.
        this.mActivity = (MainActivity) activity;
        this.mOnViewActiveListener = (OnViewActiveListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadTreasures() {
        // Offline reads only the local store. Online fetches from the server and also links this
        // device's installation to the current user.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            downloadTreasuresFromLocalDataStore();
        } else {
            downloadTreasures();
            registerUserToInstallation();
        }
        // Runs right after the request is started, so on a first load it shows the progress bar
        // until processResponse sets mIsDownloaded.
        setUpVisibility();
    }

    private void setUpVisibility() {
        if (mIsDownloaded) {
            rlMainContainer.setVisibility(View.VISIBLE);
            pbDownloadIndicator.setVisibility(View.GONE);
        } else {
            rlMainContainer.setVisibility(View.GONE);
            pbDownloadIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the current user under the "user" key of this device's installation record. The
     * background save's outcome is not checked.
     */
    private void registerUserToInstallation() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        ParseUser user = ParseUser.getCurrentUser();
        installation.put("user", user);
        installation.saveInBackground();
    }

    private void downloadTreasures() {
        TreasureWorker.getMyTreasures(this);
    }

    private void downloadTreasuresFromLocalDataStore() {
        TreasureWorkerLocal.getMyTreasuresFromLocalDataStore(this);
    }

    @Override
    public void onSuccess(List<Treasure> _list) {
        // Sorts in place, so the adapter receives the already ordered list.
        sortResponse(_list);
        processResponse(_list);
    }

    @Override
    public void onFailure(String error) {
        processError();
    }

    /**
     * Orders by ascending status. For example, statuses 2, 0, 1 become 0, 1, 2. Collections.sort
     * is stable, so treasures with equal status keep their incoming order.
     */
    private void sortResponse(List<Treasure> list) {
        Collections.sort(list, new Comparator<Treasure>() {
            public int compare(Treasure lhs, Treasure rhs) {
                return Integer.compare(lhs.getStatus(), rhs.getStatus());
            }
        });
    }

    private void processResponse(List<Treasure> list) {
        // The activity's waiting-for-buy counter is derived from the full, sorted list on every
        // load.
        mActivity.setWaitingForBuyCounter(list);
        myTreasuresAdapter.setTreasureList(list);
        myTreasureListView.setAdapter(myTreasuresAdapter);
        myTreasureListView.setEmptyView(tvEmptyView);
        mIsDownloaded = true;
        setUpVisibility();
    }

    /**
     * mIsDownloaded is left unchanged, so a failed first load keeps the progress bar visible and
     * the content hidden.
     */
    private void processError() {
        Toast.makeText(mActivity, "Cannot load data! Please try again!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Called with null each time the fragment stops, so no list item is passed to the adapter
        // to exclude.
        myTreasuresAdapter.closeAllExcept(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initUI must run first because the later steps use its views, and loadTreasures needs the
        // adapter because its callback binds into it.
        View view = inflater.inflate(R.layout.fragment_my_treasure, container, false);
        initUI(view);
        initAdapter();
        initListeners();
        loadTreasures();
        setActionBar();
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume so the shared action bar shows this screen's title and button state
        // when the user returns.
        setActionBar();
        // Registered only while resumed and unregistered in onPause, so TransactionEvents posted
        // while paused do not trigger a reload.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Handles every TransactionEvent by reloading the whole list.
     */
    public void onEvent(TransactionEvent event) {
        loadTreasures();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the editor shows the congratulation dialog and reloads. A
        // cancelled edit leaves the list as it is.
        if (requestCode == ACTIVITY_REQUEST_TREASURE_EDIT && resultCode == Activity.RESULT_OK) {
            CongratulationDialog.newInstance().show(mActivity.getSupportFragmentManager(),
                    CongratulationDialog.class.getSimpleName());
            loadTreasures();
        }
    }

    private void initUI(View _view) {
        myTreasureListView = (StickyListHeadersListView) _view.findViewById(R.id.lvStickyList_FMyT);
        tvEmptyView = (TextView) _view.findViewById(R.id.tvEmptyView_FMT);
        rlMainContainer = (RelativeLayout) _view.findViewById(R.id.rlMainContainer_FMyT);
        pbDownloadIndicator = (ProgressBar) _view.findViewById(R.id.pbProgressIndicator_FMyT);
        fabAddTreasure = (FloatingActionButton) _view.findViewById(R.id.fabAdd_FMT);
    }

    private void initAdapter() {
        myTreasuresAdapter = new TestTreasureAdapter(mActivity, this, this);
    }

    private void initListeners() {
        myTreasureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item wraps the treasure, so the model is unwrapped before its state
                // is checked.
                Treasure treasure = myTreasuresAdapter.getItem(position).getTreasure();
                // Treasures waiting for a buyer open the read-only details screen, and all others
                // open the editor. The two screens read different extra keys, "treasureId" and
                // "treasure_id", and each must match its receiving activity.
                if (treasure.isWaitingForBuy()) {
                    Intent intent = new Intent(getActivity(), TreasureDetailsSimpleActivity.class);
                    intent.putExtra("treasureId", treasure.getId());
                    startActivity(intent);
                    openActivityWithAnimation();
                } else {
                    Intent intent = new Intent(getActivity(), TreasureEditorActivity.class);
                    intent.putExtra("treasure_id", treasure.getId());
                    // Tells the editor which screen launched it.
                    intent.putExtra("extra_fragment", MyTreasureFragment.class.getSimpleName());
                    // Started for a result so that onActivityResult can react to a successful
                    // save.
                    startActivityForResult(intent, ACTIVITY_REQUEST_TREASURE_EDIT);
                    openActivityWithAnimation();
                }
            }
        });
        fabAddTreasure.setOnClickListener(this);
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(mActivity);
    }

    private void finishActivityWithAnimation() {
        ActivityAnimationHelper.finishActivityWithAnimation(mActivity);
    }

    private void setActionBar() {
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.my_treasures));
    }

    /**
     * Dismisses the dialog only if it is showing, then clears the field.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds a non-cancelable dialog titled with the given string resource and a please-wait
     * message, creating it on first use.
     */
    private ProgressDialog showProgress(int stringRecourse) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        } else {
            hideProgress();
        }
        progressDialog.setTitle(getString(stringRecourse));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * The OK button closes the dialog first and then opens the category screen.
     */
    private void showDialog(String _message) {
        final DialogFactory.CustomDialog customDialog = DialogFactory.buildDialog(mActivity, _message);
        customDialog.setPositiveButton(
                R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        openCategoryActivity();
                    }
                });

        customDialog.show();
    }

    /**
     * While a row is swiped open, the host is told to ignore that view so the row keeps its touch
     * events. Closing the row removes it from the ignored set.
     */
    @Override
    public void onSwipeLayoutOpened(View _view) {
        mOnViewActiveListener.setIgnoredView(_view);
    }

    @Override
    public void onSwipeLayoutClosed(View _view) {
        mOnViewActiveListener.removeIgnoredView(_view);
    }

    private void openCategoryActivity() {
        mActivity.openCategoryActivity(MyTreasureFragment.class.getSimpleName());
    }

    /**
     * Handles the add button. It needs a connection, and offline it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
        } else {
            openCategoryActivity();
        }
    }

    /**
     * Shows a confirmation dialog with this fragment as both its callback and target, so the
     * outcome arrives in onAcceptSuccess or onAcceptFailed.
     */
    @Override
    public void onAcceptClicked(Treasure treasure) {
        ConfirmRequestDialog dialog = ConfirmRequestDialog.newAcceptInstance(treasure, this);
        dialog.setTargetFragment(this, 0);
        dialog.show(mActivity.getSupportFragmentManager(), ConfirmRequestDialog.class.getSimpleName());
    }

    @Override
    public void onRejectClicked(Treasure treasure) {
        // Works like the accept flow, with the outcome delivered to onRejectSuccess or
        // onRejectFailed.
        ConfirmRequestDialog dialog = ConfirmRequestDialog.newRejectInstance(treasure, this);
        dialog.setTargetFragment(this, 0);
        dialog.show(mActivity.getSupportFragmentManager(), ConfirmRequestDialog.class.getSimpleName());
    }

    @Override
    public void onRejectSuccess(TreasureSale treasureSale) {
        // After a sale is rejected, the whole list is reloaded instead of updating the single row.
        loadTreasures();
    }

    @Override
    public void onRejectFailed() {
        // On failure the list stays unchanged, and only a generic error toast is shown.
        Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAcceptSuccess(TreasureSale treasureSale) {
        // After a sale is accepted, the list is reloaded so the treasure's new status and the
        // counter are refreshed.
        loadTreasures();
    }

    @Override
    public void onAcceptFailed() {
        Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_LONG).show();
    }

}
