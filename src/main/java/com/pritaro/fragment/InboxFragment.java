/*
 * Lists the user's private and group messages and opens the matching screen when a row is tapped.
 * Users without full access get a single level-dependent message and no loading at all. For full
 * access, loading is a callback chain started from onResume while the adapter is empty: private
 * messages from the server or the local store, then the user's groups, then those groups'
 * messages. Every failure callback here still leads on to updateList, which swaps the progress bar
 * for the list. The adapter holds both message lists and builds the rows that onItemClick
 * dispatches on.
 */
package com.pritaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.GroupMessageListActivity;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TutorialActivity;
import com.pritaro.adapter.InboxListAdapter;
import com.pritaro.adapter.inbox.InboxGroupItem;
import com.pritaro.adapter.inbox.InboxMessageItem;
import com.pritaro.adapter.inbox.InboxRenderable;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.database.parse.MessageWorkerLocal;
import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.enums.UserLevel;
import com.pritaro.fragment.message.display_message.DisplayMessageFragment;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallbackGroupMessageList;
import com.pritaro.listener.ApiCallbackMessageList;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.model.FLCustomMessage;
import com.pritaro.model.FLMessage;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.pritaro.utils.ActivityAnimationHelper;
import com.pritaro.utils.FLMessageConverter;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.UserInfoHelper;
import com.parse.ParseException;

import java.util.List;

public class InboxFragment extends Fragment implements
        ApiCallbackMessageList, ApiCallbackGroupMessageList, UserGroupCallback, AdapterView.OnItemClickListener {

    /**
     * Value of the messageType extra sent when a private message is opened from this list.
     */
    public static final String PRIVATE_MESSAGE = "privatemessage";

    private ListView lvMessages;
    private TextView tvEmptyView;
    private ProgressBar pbProgressIndicator;
    private InboxListAdapter mMessageListAdapter;

    /**
     * Resolved from the stored preference in onCreateView, before onResume reads it in
     * downloadMessages.
     */
    private UserLevel mUserLevel;


    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initUserLevel and the view setup, which all use mActivity; the cast fails for
        // any host but MainActivity.
        mActivity = (MainActivity) getActivity();
        initUserLevel();
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        findUI(view);
        initAdapter();
        initListeners();
        setActionBar();

        return view;
    }

    private void initUserLevel() {
        mUserLevel = UserLevel.getAppropriateUserLevel(SharedPreferences.getUserLevel());
    }

    private void findUI(View _view) {
        tvEmptyView = (TextView) _view.findViewById(R.id.tvEmptyView_FI);
        pbProgressIndicator = (ProgressBar) _view.findViewById(R.id.pbProgressIndicator_FI);
        lvMessages = (ListView) _view.findViewById(R.id.lvMessages_IF);
    }

    /**
     * true hides the list behind the progress bar; false shows the list and the empty text, and
     * the empty view attached in updateList then decides whether that text stays visible.
     */
    private void setUpVisibility(boolean isProgress) {
        if (isProgress) {
            lvMessages.setVisibility(View.GONE);
            pbProgressIndicator.setVisibility(View.VISIBLE);
        } else {
            lvMessages.setVisibility(View.VISIBLE);
            pbProgressIndicator.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        mMessageListAdapter = new InboxListAdapter(mActivity);
        lvMessages.setAdapter(mMessageListAdapter);
    }

    private void initListeners() {
        lvMessages.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty adapter triggers a load, so coming back to a filled inbox keeps the
        // existing rows instead of fetching them again.
        if (mMessageListAdapter.isEmpty()) {
            downloadMessages();
        }
    }

    private void downloadMessages() {
        // Levels are compared by their numeric getUserLevel values, and any level other than full
        // access shows the special message row and skips all loading.
        if (mUserLevel.getUserLevel() != UserLevel.USER_LEVEL_FULL_ACCESS.getUserLevel()) {
            mMessageListAdapter.setSpecialMessage(UserInfoHelper.getMessageDependsOnUserLevel(mActivity));
            lvMessages.setEmptyView(tvEmptyView);
        } else {
            setUpVisibility(true);
            if (NetworkUtils.isNetworkAvailable(mActivity)) {
                // Private messages load first; their callback then starts the group lookup, so
                // the steps always run in this order.
                MessagesWorker.getInboxMessages(this);
            } else {
                // Offline, the same callbacks are fed from the local store, so the rest of the
                // chain runs the same way.
                MessageWorkerLocal.getInboxMessagee(this);
            }
        }
    }

    @Override
    public void onSuccessMessages(List<FLMessage> _list) {
        // Stores the converted private list, and the rows are regenerated later in updateList once
        // the group step is done.
        mMessageListAdapter.setPrivateMessageList(FLMessageConverter.convertFlMessage(_list));
        GroupWorker.getUserGroup(this);
    }

    @Override
    public void onErrorMessages(ParseException _e) {
        // The group chain still runs after a private-message error, and its end shows the list.
        Toast.makeText(mActivity, R.string.text_error_cannot_load_messages, Toast.LENGTH_SHORT).show();
        GroupWorker.getUserGroup(this);
    }

    @Override
    public void onSuccess(List<GroupInfo> group) {
        // The network is checked again here, so a connection lost after the first step makes the
        // group messages come from the local store.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            MessagesWorker.getGroupMessages(group, this);
        } else {
            MessageWorkerLocal.getGroupMessages(group, this);
        }
    }

    @Override
    public void onFailure(String error) {
        // Without groups, the list is built from the private messages alone.
        updateList();
    }

    @Override
    public void onSuccessGroupMessage(List<GroupMessage> _message) {
        mMessageListAdapter.setGroupMessageList(FLMessageConverter.convertGroupMessage(_message));
        updateList();
    }

    @Override
    public void onErrorGroupMessage(ParseException _exception) {
        // A group message error still shows whatever private messages were loaded.
        updateList();
    }

    private void updateList() {
        // Rows are regenerated before the empty view is attached, so the ListView judges emptiness
        // from the new contents.
        mMessageListAdapter.generateRenderableList();
        setUpVisibility(false);
        lvMessages.setEmptyView(tvEmptyView);
    }

    private void setActionBar() {
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.inbox));
        mActivity.setActionBarBackButtonEnable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's generated rows, and each row's view type picks the
        // handler below; any other type is ignored.
        InboxRenderable clickedItem = mMessageListAdapter.getItem(position);

        switch (clickedItem.getItemViewType()) {
            case MESSAGE: {
                handleOnMessageClicked((InboxMessageItem) clickedItem);
                break;
            }

            case GROUP: {
                handleOnGroupClicked((InboxGroupItem) clickedItem);
                break;
            }

            default: {
                break;
            }
        }
    }

    private void handleOnGroupClicked(InboxGroupItem clickedItem) {
        startActivity(GroupMessageListActivity.newIntent(mActivity, clickedItem.getGroupInfo()));
        ActivityAnimationHelper.openActivityWithAnimation(mActivity);
    }

    private void handleOnMessageClicked(InboxMessageItem clickedItem) {
        FLCustomMessage message = clickedItem.getFLCustomMessage();

        // Tutorial rows open the tutorial screen with no network check, while other rows need a
        // connection.
        if (message.isTutorial) {
            clickTutorial();
        } else {
            clickMessage(message);
        }
    }

    private void clickTutorial() {
        Intent intent = new Intent(mActivity, TutorialActivity.class);
        startActivity(intent);
    }

    private void clickMessage(FLCustomMessage _message) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mActivity, MessageActivityV2.class);
            // The target activity gets the fragment to show by its class simple name, together
            // with the message id and type.
            intent.putExtra("extra_fragment", DisplayMessageFragment.class.getSimpleName());
            intent.putExtra("messageId", _message.messageId);
            intent.putExtra("messageType", PRIVATE_MESSAGE);
            startActivity(intent);
            ActivityAnimationHelper.openActivityWithAnimation(mActivity);
        }
    }
}
