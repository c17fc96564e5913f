/*
 * Lets the user pick one of their own groups and returns that group's id to the calling activity
 * as a result. Loading has two stages: first the current user's groups, then every group for the
 * current flavor. Only groups found in both lists, matched by Parse object id, become rows. The
 * row whose id equals the "key-selected-group-id" extra of the host intent is flagged as
 * subscribed. A tap finishes the host with RESULT_OK and the id under "arg_group_id", and the
 * share button swaps in the share-app screen.
 */
package com.pritaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pritaro.R;
import com.pritaro.activity.BaseActivity;
import com.pritaro.adapter.ScannerListAdapter;
import com.pritaro.adapter.renderable.BaseSettingsRenderable;
import com.pritaro.adapter.renderable.GroupRenderable;
import com.pritaro.database.parse.GroupWorker;
import com.pritaro.listener.ApiCallbackGroupInfoList;
import com.pritaro.listener.UserGroupCallback;
import com.pritaro.model.GroupInfo;
import com.pritaro.utils.FragmentReplacer;

import java.util.ArrayList;
import java.util.List;

public class GroupFilterFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mlistView;
    private BaseActivity mActivity;

    private ProgressBar pbProgressIndicator;
    private View mWrapperEmptyView;
    private View mWrapperContent;
    private View mButtonShare;

    /**
     * Starts as the host intent's extra, which is null when absent, and is then overwritten by the
     * tapped row's id just before the result is returned.
     */
    private String mSelectedGroupId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept as BaseActivity for toasts, the layout inflater, setResult/finish and the fragment
        // replacement used for sharing.
        mActivity = (BaseActivity) activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_group_filter, container, false);
        mSelectedGroupId = mActivity.getIntent().getStringExtra("key-selected-group-id");
        findUI(root);
        initListeners();
        initListView();
        return root;
    }

    private void findUI(View root) {
        mlistView = (ListView) root.findViewById(R.id.settingsListView);
        pbProgressIndicator = (ProgressBar) root.findViewById(R.id.pbProgressIndicator_FI);
        mWrapperContent = root.findViewById(R.id.wrapper_group_filter_content);
        mWrapperEmptyView = root.findViewById(R.id.wrapper_group_filter_empty);
        mButtonShare =  root.findViewById(R.id.btn_group_filter_share);
    }

    private void initListeners(){
        mButtonShare.setOnClickListener(this);
    }

    private void initListView(){
        mlistView.setOnItemClickListener(this);
        // The spinner is hidden by both outcomes of the user-group request, right after the second
        // request starts, not when the full list is ready.
        pbProgressIndicator.setVisibility(View.VISIBLE);
        GroupWorker.getUserGroup(new UserGroupCallback() {
            @Override
            public void onSuccess(List<GroupInfo> group) {
                downloadGroups(group);
                pbProgressIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String error) {
                // A failed user-group lookup is treated as "member of nothing", so the
                // intersection is empty and the empty view is shown instead of an error.
                downloadGroups(new ArrayList<GroupInfo>());
                pbProgressIndicator.setVisibility(View.GONE);
            }
        });
    }

    private void downloadGroups(final List<GroupInfo> userGroups) {
        GroupWorker.getAllGroupForCurrentFlavor(new ApiCallbackGroupInfoList() {

            @Override
            public void onGroupListReady(List<GroupInfo> groupList) {
                List<BaseSettingsRenderable> renderables = new ArrayList<>();
                // Rows follow the order of groupList, not of userGroups: with all groups A, B, C
                // and user groups C, A, the rows are A then C.
                for (GroupInfo groupInfo : groupList) {
                    for (GroupInfo info : userGroups) {
                        // Membership is matched on the Parse object id, while the preselection
                        // check below compares getId() with the intent extra.
                        if (info.getParseObject().getObjectId().equals(groupInfo.getParseObject().getObjectId())) {
                            if (groupInfo.getId().equals(mSelectedGroupId)) {
                                groupInfo.setSubscribed(true);
                            }
                            renderables.add(new GroupRenderable(groupInfo, null));
                            // Stops at the first match, so a group listed twice in userGroups
                            // still yields only one row.
                            break;
                        }
                    }

                }
                ScannerListAdapter adapter = new ScannerListAdapter(renderables, LayoutInflater.from(mActivity));
                mlistView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mlistView.setAdapter(adapter);

                // Exactly one of the empty view and the content wrapper is visible after each
                // successful load.
                if (adapter.isEmpty()) {
                    mWrapperEmptyView.setVisibility(View.VISIBLE);
                    mWrapperContent.setVisibility(View.GONE);
                } else {
                    mWrapperEmptyView.setVisibility(View.GONE);
                    mWrapperContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGroupListFailed() {
                // On failure only a toast appears; the list, the empty view and the content
                // wrapper keep whatever state they had.
                Toast.makeText(mActivity, R.string.default_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast holds because downloadGroups adds only GroupRenderable items to the adapter.
        GroupRenderable clickedItem = (GroupRenderable) adapterView.getAdapter().getItem(position);
        mSelectedGroupId = clickedItem.getGroupInfo().getId();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("arg_group_id", mSelectedGroupId);
        // The chosen id is handed back to the caller under "arg_group_id", and finish() then
        // closes the whole host activity, not just this fragment.
        mActivity.setResult(Activity.RESULT_OK, returnIntent);
        mActivity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_group_filter_share:
                shareThisAppClicked();
                break;
        }
    }

    private final void shareThisAppClicked() {
        // Replaces this fragment inside the host activity rather than starting a new activity.
        FragmentReplacer.replace(mActivity,new ShareAppFragment());
    }

    public static GroupFilterFragment newInstance() {

        return new GroupFilterFragment();
    }
}
