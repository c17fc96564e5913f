/*
 * Shows the settings screen as one list of rows: scanner categories, private clubs the current
 * user has joined, public clubs with member counts, and a closing button. onCreateView reads the
 * installation's channels and marks each category selected when its channel is present. It then
 * shows the progress view and starts two chained GroupWorker requests. Both member callbacks go on
 * to request the groups, and either group callback builds the adapter and reveals the list. Member
 * results fill mUserGroupList and mGroupInfoCounterList, which must be ready before initAdapter
 * runs. A separate path looks up a private club by a typed code, then opens it or reports why not.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.adapter.ScannerListAdapter;
import com.pritaro.adapter.renderable.BaseSettingsRenderable;
import com.pritaro.adapter.renderable.ButtonRenderable;
import com.pritaro.adapter.renderable.CategoryRenderable;
import com.pritaro.adapter.renderable.GroupRenderable;
import com.pritaro.adapter.renderable.TitleRenderable;
import com.pritaro.adapter.renderable.TitleWithInputRenderable;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.dialog.PrivateGroupResultDialog;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.listener.ApiCallbackGroupInfoList;
import com.pritaro.listener.ApiCallbackGroupMember;
import com.pritaro.listener.OnPrivatePromotionCodeEnteredListener;
import com.pritaro.listener.OnViewActiveListener;
import com.pritaro.listener.PrivateGroupCallback;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMember;
import com.pritaro.utils.NetworkUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passes itself as the callback to each GroupWorker request and to the code-input row, so the work
 * for each answer happens in the methods below.
 */
public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, CategoryRenderable.CategoryChangeListener, OnPrivatePromotionCodeEnteredListener, PrivateGroupCallback, ApiCallbackGroupInfoList, ApiCallbackGroupMember {

    private ImageView ivVehicle;
    private CheckBox cbVehicle;

    private ImageView ivPet;
    private CheckBox cbPet;

    private ImageView ivPerson;
    private CheckBox cbPerson;

    private ImageView ivPocket;
    private CheckBox cbPocket;

    private ListView mlistView;

    /**
     * Set in onAttach. The host must be a MainActivity, or the cast there throws
     * ClassCastException. It serves the action bar, the keyboard, toasts and opening
     * GroupFragment.
     */
    private MainActivity mActivity;

    /**
     * Channel names from the current ParseInstallation. It is never null once initVariables has
     * run. Category selection is derived from it, and onCategoryStatusChange edits it.
     */
    private List<String> mListOfChannels;

    private List<ScannerCategory> mCategoryList;

    private OnViewActiveListener mOnViewActiveListener;

    /**
     * Groups the current user is a member of, filled in onGroupMemberSuccess. They are used to
     * mark groups subscribed and to refuse a code for a club already joined.
     */
    private List<GroupInfo> mUserGroupList;

    /**
     * Member count per group id, counting every member, not only the current user. A group with no
     * members has no key, so its lookup gives null.
     */
    private HashMap<String, Integer> mGroupInfoCounterList;

    /**
     * Shown in place of the list while the group requests run; see setVisibility.
     */
    private View mProgressView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        mOnViewActiveListener = mActivity;
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findUI must run first because initListView uses both views. initVariables must come
        // before initListView, which reads mListOfChannels.
        View view = inflater.inflate(R.layout.fragment_new_settings, container, false);
        findUI(view);
        initVariables();
        initListeners();
        setActionBar();
        initListView();
        return view;
    }

    private void findUI(View _view) {
        mlistView = (ListView)_view.findViewById(R.id.settingsListView);
        mProgressView = _view.findViewById(R.id.progress_settings);
    }

    private void setActionBar() {
        mActivity.setActionButtonVisible(false);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.settings));
    }

    private void setCheckBoxes() {
        // Not called anywhere, and cbVehicle is never assigned, so calling it would throw.
        if (mListOfChannels.contains("cars")) {
            cbVehicle.setChecked(true);
        } else {
            cbVehicle.setChecked(false);
        }
    }

    private void initListView() {
        // Fresh collections on each view creation, so memberships and counts from an earlier visit
        // are not added to the new answers.
        mUserGroupList = new ArrayList<>();
        mGroupInfoCounterList = new HashMap<>();
        mlistView.setOnItemClickListener(this);
        mCategoryList = ScannerCategory.getShowList();
        // A category is selected only if its channel is in the installation's channel list.
        for (ScannerCategory category : mCategoryList) {
            if (mListOfChannels.contains(category.getChannel())) {
                category.setSelected(true);
            } else {
                category.setSelected(false);
            }
        }
        // The list stays hidden until initAdapter swaps it back in.
        setVisibility(true);
        // First of two chained requests. The groups are asked for whether or not the members
        // loaded.
        GroupWorker.getAllGroupMembers(this);
    }

    @Override
    public void onGroupMemberSuccess(List<GroupMember> groupMemberList) {
        // Example: memberships (A,g1), (B,g1) and (current user,g2) give counts g1→2 and g2→1, and
        // the user list [g2]. Entries missing a user or a group are skipped entirely.
        for (GroupMember groupMember : groupMemberList) {
            GroupInfo groupInfo = groupMember.getGroup();
            ParseUser groupUser = groupMember.getUser();
            if (groupUser != null && groupInfo != null) {
                // Membership is matched by Parse object id, not by object identity.
                if (groupUser.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    mUserGroupList.add(groupInfo);
                }
                // Counts are keyed by GroupInfo.getId(), while subscription matching later uses
                // the Parse object id.
                Integer groupCounter = mGroupInfoCounterList.get(groupInfo.getId());
                if (groupCounter == null) {
                    groupCounter = 1;
                } else {
                    groupCounter++;
                }
                mGroupInfoCounterList.put(groupInfo.getId(), groupCounter);
            }
        }
        GroupWorker.getAllGroupForCurrentFlavor(this);
    }

    @Override
    public void onGroupMemberError() {
        // On failure the user list and counts stay empty. No group is marked subscribed here, and
        // every count lookup gives null.
        GroupWorker.getAllGroupForCurrentFlavor(this);
    }

    @Override
    public void onGroupListReady(List<GroupInfo> groupList) {
        initAdapter(groupList);
    }

    @Override
    public void onGroupListFailed() {
        // A null list still yields the categories, both headings and the button, with no club
        // rows.
        initAdapter(null);
    }

    private void initAdapter(List<GroupInfo> groupList) {
        // The answers can arrive after the user has left the screen; there is nothing to show then.
        if (!isAdded()) {
            return;
        }
        // Row order: settings title, one row per category, private-clubs heading with code input,
        // joined private clubs, public-clubs heading, public clubs, then the final button.
        List<BaseSettingsRenderable> renderableList = new ArrayList<>();
        renderableList.add(new TitleRenderable(getString(R.string.settings_title)));
        for (int i = 0; i < mCategoryList.size(); i++) {
            renderableList.add(new CategoryRenderable(mCategoryList.get(i), null));
        }
        renderableList.add(new TitleWithInputRenderable(getString(R.string.private_clubs), this));

        List<GroupRenderable> publicGroups = new ArrayList<>();

        if (groupList != null) {
            for (GroupInfo groupInfo : groupList) {
                // Linear search by Parse object id for each group. A match only ever sets
                // subscribed to true; nothing here clears it.
                for (GroupInfo info : mUserGroupList) {
                    if (info.getParseObject().getObjectId().equals(groupInfo.getParseObject().getObjectId())) {
                        groupInfo.setSubscribed(true);
                        break;
                    }
                }
                // The count passed here is null for a group with no recorded members.
                GroupRenderable groupRenderable = new GroupRenderable(groupInfo, (MainActivity) getActivity(),
                        mGroupInfoCounterList.get(groupInfo.getId()));
                // Private clubs appear only when joined, in the private section. Public clubs are
                // collected apart so they follow the public heading, whatever their order in
                // groupList.
                if (groupInfo.isPrivateGroup()) {
                    if (groupInfo.isSubscribed()) {
                        renderableList.add(groupRenderable);
                    }
                } else {
                    publicGroups.add(groupRenderable);
                }
            }
        }

        renderableList.add(new TitleRenderable(getString(R.string.public_clubs)));
        renderableList.addAll(publicGroups);
        renderableList.add(new ButtonRenderable(mActivity));
        ScannerListAdapter adapter = new ScannerListAdapter(renderableList, LayoutInflater.from(getActivity()));
        // Multiple choice mode lets several rows stay checked at once.
        mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mlistView.setAdapter(adapter);
        // Swaps the progress view for the list now that the rows exist.
        setVisibility(false);
    }

    private void initListeners() {
    }

    private void initVariables() {
        // Read again each time the view is made; the category rows change the installation's
        // channels themselves. An installation whose channels were never saved (its first start
        // was offline) has none, as if every category were off.
        mListOfChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        if (mListOfChannels == null) {
            mListOfChannels = new ArrayList<>();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Casts the clicked item to BaseSettingsRenderable and lets it handle the click. It then
     * notifies the adapter so the visible rows redraw with any state that changed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((BaseSettingsRenderable)adapterView.getAdapter().getItem(i)).handleOnClick();
        ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onCategoryStatusChange(ScannerCategory category, boolean status) {
        // Only edits the in-memory channel list. Adding a channel already present stores a second
        // copy, and remove drops just the first copy.
        if (status) {
            mListOfChannels.add(category.getChannel());
        } else {
            mListOfChannels.remove(category.getChannel());
        }
    }

    @Override
    public void onPromotionCodeEntered(String promotionCode) {
        // The keyboard is hidden whichever branch follows.
        mActivity.hideKeyboard();
        // When offline, a toast is shown and no request is sent, so neither private-group callback
        // fires.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.check_your_connection, Toast.LENGTH_SHORT).show();
        } else {
            GroupWorker.findPrivateGroupByCode(promotionCode, this);
        }
    }

    @Override
    public void onPrivateGroupFound(GroupInfo groupInfo) {
        // As with the club lists, an answer that comes after the user has left is dropped.
        if (!isAdded()) {
            return;
        }
        // Null until initListView has run. After that, the found group is checked against the
        // joined groups.
        if (mUserGroupList != null) {
            for (GroupInfo userGroup : mUserGroupList) {
                // Matched by Parse object id. A club already joined shows the already-subscribed
                // message and does not open.
                if (userGroup.getParseObject().getObjectId().equals(groupInfo.getParseObject().getObjectId())) {
                    showWrongCodeDialog(getString(R.string.message_already_subscribed));
                    return;
                }
            }
        }
        // Added to the back stack, so Back returns to this settings screen.
        mActivity.attachFragmentWithBackStackAdd(GroupFragment.newInstance(
                groupInfo.getParseObject().getObjectId()), true);
    }

    @Override
    public void onPrivateGroupError() {
        if (!isAdded()) {
            return;
        }
        showWrongCodeDialog(getString(R.string.message_wrong_private_group_code));
    }

    /**
     * Both code outcomes share this dialog, tagged with its class's simple name.
     */
    private void showWrongCodeDialog(String message) {
        PrivateGroupResultDialog.newInstance(message).show(
                mActivity.getSupportFragmentManager(),
                PrivateGroupResultDialog.class.getSimpleName());
    }

    /**
     * true shows only the progress view; false shows only the list.
     */
    private void setVisibility(boolean isProgress) {
        if (isProgress) {
            mProgressView.setVisibility(View.VISIBLE);
            mlistView.setVisibility(View.GONE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mlistView.setVisibility(View.VISIBLE);
        }
    }
}
