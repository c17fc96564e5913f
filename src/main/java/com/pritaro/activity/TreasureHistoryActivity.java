/*
 * Lists the sale history of one treasure, with information about each seller, through a chain of
 * three background requests. First the treasure is fetched; if it is not waiting for a buyer, the
 * adapter is given the current user. Next, the history is requested, and each sale's seller is
 * collected so their user info can be fetched. When that info arrives, the adapter builds its rows
 * and the progress view is swapped for the list. Tapping a row opens that user's profile.
 */
package com.pritaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.HistoryUserAdapter;
import com.pritaro.adapter.historyuser.HistoryUserItem;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.ApiCallbackUserInfoList;
import com.pritaro.listener.TreasureHistoryCallback;
import com.pritaro.model.Treasure;
import com.pritaro.model.TreasureSale;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.ActivityAnimationHelper;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class TreasureHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TreasureHistoryCallback, ApiCallbackUserInfoList, ApiCallback {

    private ListView mListHistory;
    private View mProgressView;
    /**
     * Comes from the "treasureId" extra, written by newIntent under the same key.
     */
    private String mTreasureId;
    /**
     * Collects the current user, the sales and the user infos from separate callbacks, then builds
     * its rows once all have arrived.
     */
    private HistoryUserAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treasure_history);
        checkExtra();
        mListHistory = (ListView) findViewById(R.id.list_treasure_history);
        mProgressView = findViewById(R.id.progress_treasure_history);
        // The adapter is attached before downloadData starts, so every callback has it ready.
        mUserAdapter = new HistoryUserAdapter(this);
        mListHistory.setAdapter(mUserAdapter);
        mListHistory.setOnItemClickListener(this);
        setUpActionBar();
        downloadData();
    }

    private void checkExtra() {
        final Intent intent = getIntent();
        mTreasureId = intent.getStringExtra("treasureId");
    }

    private void setUpActionBar() {
        initActionBar();
        setActionBarTitle(getString(R.string.title_activity_treasure_history));
        setActionBarMenuButtonListener(this);
        setActionBarBackButtonEnable(true);
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    private void downloadData() {
        // The progress view stays visible until onUserInfoListReady; the error callbacks show a
        // toast and leave the visibility unchanged.
        setVisibility(true);
        TreasureWorker.getTreasureByIdInBackground(mTreasureId, this);
    }

    @Override
    public void onSuccess(final ParseObject _parseObject) {
        Treasure treasure = new Treasure(_parseObject);
        // The current user is handed to the adapter only when the treasure is not waiting for a
        // buyer. Either way the history is fetched next.
        if (!treasure.isWaitingForBuy()) {
            mUserAdapter.setCurrentUser(UserWorker.getUserInfo());
        }
        downloadHistory();
    }

    @Override
    public void onError(ParseException _parseException) {
        // A failed treasure fetch does not go on to the history request.
        Toast.makeText(this, R.string.default_error, Toast.LENGTH_SHORT).show();
    }

    private void downloadHistory() {
        TreasureWorker.getTreasureHistory(mTreasureId, this);
    }


    @Override                           // TreasureHistoryCallback
    public void onHistoryReady(List<TreasureSale> _list) {
        mUserAdapter.setTreasureSaleList(_list);

        // Adds one seller per sale, in sale order, with duplicates kept. For example, three sales
        // in which one user sold twice give three entries, two of them the same user.
        List<ParseUser> parseUserList = new ArrayList<>();
        for (TreasureSale treasuresSale : _list) {
            parseUserList.add(treasuresSale.getSeller());
        }
        UserWorker.getUserInfoList(parseUserList, this);
    }

    @Override
    public void onHistoryFailed() {
        Toast.makeText(this, R.string.default_error, Toast.LENGTH_SHORT).show();
    }

    @Override                                       // ApiCallbackUserInfoList
    public void onUserInfoListReady(List<UserInfo> _userInfoList) {
        mUserAdapter.setUserInfoList(_userInfoList);
        // The rows are generated only after the user infos arrive, since each row needs one.
        mUserAdapter.generateRenderableList();
        setVisibility(false);
    }

    @Override
    public void onUserInfoListError(String s) {
        Toast.makeText(this, R.string.default_error, Toast.LENGTH_SHORT).show();
    }

    private void setVisibility(boolean _progressVisible) {
        if (_progressVisible) {
            mProgressView.setVisibility(View.VISIBLE);
            mListHistory.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mListHistory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.action_bar_menu_imageView:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
        HistoryUserItem clickedItem = mUserAdapter.getItem(_position);
        // Opens the profile by the object id of the row's ParseUser.
        startActivity(ProfileActivity.newIntent(this, clickedItem.getUserInfo().getParseUser().getObjectId()));
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }


    public static Intent newIntent(Context _context, String _treasureId) {
        Intent intent = new Intent(_context, TreasureHistoryActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, a running instance already at the top of the task is
        // reused instead of stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("treasureId", _treasureId);
        return intent;
    }
}
