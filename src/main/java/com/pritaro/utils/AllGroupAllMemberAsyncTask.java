/*
 * Downloads every FLGroupMember row on a background thread in pages of 1000, then passes the whole
 * list to the callback on the UI thread. downloadGroupMembers() recurses while the collected count
 * is a multiple of 1000 and the last page was non-empty, and it uses that count as the skip
 * offset. A query failure sets mFailed and returns an empty page, which stops the paging.
 * onPostExecute then reports an error instead of the list.
 */
package com.pritaro.utils;

import android.os.AsyncTask;

import com.pritaro.listener.ApiCallbackGroupMember;
import com.pritaro.model.GroupMember;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class AllGroupAllMemberAsyncTask extends AsyncTask<Void, Void, List<GroupMember>> {

    private static final int PARSE_MAX_LIMIT = 1000;

    private final ApiCallbackGroupMember mListener;

    private final List<GroupMember> mAllGroupMemberList;

    /**
     * Written on the background thread and read in onPostExecute, which runs after doInBackground
     * has returned.
     */
    private boolean mFailed;


    public AllGroupAllMemberAsyncTask(ApiCallbackGroupMember callbackGroupMember) {
        mListener = callbackGroupMember;
        mAllGroupMemberList = new ArrayList<>();
    }

    @Override
    protected List<GroupMember> doInBackground(Void... params) {
        return downloadGroupMembers();
    }

    @Override
    protected void onPostExecute(List<GroupMember> groupMemberList) {
        // Either outcome is reported once, here on the UI thread.
        if (mListener != null) {
            if (mFailed) {
                mListener.onGroupMemberError();
            } else {
                mListener.onGroupMemberSuccess(groupMemberList);
            }
        }
    }

    private List<GroupMember> downloadGroupMembers() {
        // Example: after two full pages the size is 2000, so the next query skips 2000. A page of
        // 350 makes the size 2350, which is not a multiple of 1000, so paging ends. A size of 0
        // always fetches the first page.
        if (mAllGroupMemberList.size() % PARSE_MAX_LIMIT == 0) {
            List<GroupMember> page = downloadGroupMembers(mAllGroupMemberList.size());
            mAllGroupMemberList.addAll(page);
            // an empty page means there is nothing left to fetch
            if (!page.isEmpty()) {
                return downloadGroupMembers();
            }
        }
        return mAllGroupMemberList;
    }

    private List<GroupMember> downloadGroupMembers(int skip) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroupMember");
        // include makes the query also load the referenced group and user objects.
        query.include("groupID");
        query.include("userID");
        query.setSkip(skip);
        query.setLimit(PARSE_MAX_LIMIT);
        List<GroupMember> members = new ArrayList<>();
        try {
            List<ParseObject> parseObjects = query.find();
            for (ParseObject member : parseObjects) {
                members.add(new GroupMember(member));
            }
        } catch (ParseException e) {
            // The failure is reported in onPostExecute; the empty page ends the paging.
            e.printStackTrace();
            mFailed = true;
        }

        return members;
    }
}
