/*
 * Lists the messages left on one treasure, whose id arrives as the ARG_TREASURE_ID extra. onCreate
 * builds the action bar, views and adapter and shows a progress bar. Each onResume starts a query,
 * online through MessagesWorker or offline through MessageWorkerLocal, with this activity as
 * callback. onSuccessMessages converts the results into adapter rows and swaps the progress bar
 * for the list. Tapping a row while online opens MessageActivityV2 on that private message.
 */
package com.pritaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.adapter.MessagesListAdapter;
import com.pritaro.database.parse.MessageWorkerLocal;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.fragment.InboxFragment;
import com.pritaro.fragment.message.display_message.DisplayMessageFragment;
import com.pritaro.listener.ApiCallbackMessageList;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.FLMessage;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.FLMessageConverter;
import com.pritaro.utils.NetworkUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class MessagesListActivity extends BaseActivity implements ApiCallbackMessageList, View.OnClickListener {
    /**
     * Extra key a caller must use for the treasure id; a missing extra leaves mTreasureID null.
     */
    public static final String ARG_TREASURE_ID = "treasure_id";

    private TextView tvEmptyView;
    private ListView lvMessages;
    private ProgressBar pbProgressIndicator;

    private MessagesListAdapter mMessageListAdapter;
    private ParseQuery<ParseObject> mQuery;

    private String mTreasureID;
    /**
     * Becomes true after the first successful load and never goes back to false, so later reloads
     * keep the list on screen instead of showing the progress bar again.
     */
    private boolean mDownloade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        setUpActionBar();
        checkExtras();
        // Views must be found before initAdapter attaches the adapter and before initVisibility
        // changes their visibility.
        initUI();
        initAdapter();
        initVisibility();
        initListeners();
    }

    @Override
    public int getContainerId() {
        return 0;
    }


    private final void setUpActionBar() {
        initActionBar();
        setActionBarMenuButtonListener(this);
        setActionButtonVisible(false);
        setActionBarBackButtonEnable(true);
        setActionBarTitle(getString(R.string.messages));
    }

    private void checkExtras() {
        Intent intent = getIntent();
        mTreasureID = intent.getStringExtra(ARG_TREASURE_ID);
    }

    private void initUI() {
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView_AM);
        lvMessages = (ListView) findViewById(R.id.lvMessages_AM);
        pbProgressIndicator = (ProgressBar) findViewById(R.id.pbProgressIndicator_AM);
    }

    private void initVisibility() {
        if (mDownloade) {
            lvMessages.setVisibility(View.VISIBLE);
            pbProgressIndicator.setVisibility(View.GONE);
        } else {
            lvMessages.setVisibility(View.GONE);
            // The empty view is hidden explicitly while loading, because the list, with its
            // still-empty adapter, would otherwise show "no messages" before any result arrives.
            tvEmptyView.setVisibility(View.GONE);
            pbProgressIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        mMessageListAdapter = new MessagesListAdapter(this);
        lvMessages.setAdapter(mMessageListAdapter);
        // From here on, the ListView shows tvEmptyView whenever the adapter has no rows, so the
        // loaded branch of initVisibility never has to set it.
        lvMessages.setEmptyView(tvEmptyView);

    }

    private void initListeners() {
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Checked on each tap, since network state can change after the list was loaded.
                if (!NetworkUtils.isNetworkAvailable(MessagesListActivity.this)) {
                    Toast.makeText(MessagesListActivity.this, R.string.check_your_connection, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MessagesListActivity.this, MessageActivityV2.class);
                    intent.putExtra("extra_fragment", DisplayMessageFragment.class.getSimpleName());
                    // Each adapter item must be an FLCustomMessage for this cast to work. The rows
                    // are private messages, so the message screen opens the private display.
                    intent.putExtra("messageId", ((FLCustomMessage) mMessageListAdapter.getItem(position)).messageId);
                    intent.putExtra("messageType", InboxFragment.PRIVATE_MESSAGE);
                    startActivity(intent);
                    openActivityWithAnimation();
                }

            }
        });
    }

    private void openActivityWithAnimation() {
        ActivityAnimationHelper.openActivityWithAnimation(this);
    }

    private void finishActivityWithAnimation() {
        ActivityAnimationHelper.finishActivityWithAnimation(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so the list is reloaded after
        // viewing a message.
        dowloadData();
    }

    private void dowloadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The returned query is kept in mQuery; results arrive through onSuccessMessages or
            // onErrorMessages.
            mQuery = MessagesWorker.getMessagesByTreasure(mTreasureID, this);
        } else {
            mQuery = MessageWorkerLocal.getMessagesByTreasure(mTreasureID, this);
        }
    }


    @Override
    public void onSuccessMessages(List<FLMessage> _list) {
        // The FLMessage list is converted before the adapter gets it, because rows are read back
        // as FLCustomMessage when tapped.
        mMessageListAdapter.setMessagesList(FLMessageConverter.convertFlMessage(_list));
        mDownloade = true;
        initVisibility();
    }

    @Override
    public void onErrorMessages(ParseException _e) {
        // mDownloade stays false here, so before any successful load the progress bar remains and
        // the list stays hidden.
        Toast.makeText(this, "Cannot download messages!", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        // Registered in setUpActionBar as the action bar menu button listener, which acts as back.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing animation applies to this activity's
        // exit.
        finishActivityWithAnimation();
    }
}
