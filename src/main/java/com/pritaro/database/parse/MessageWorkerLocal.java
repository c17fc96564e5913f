/*
 * Offline reads of messages: every query runs against the Parse local datastore, so it returns
 * only rows pinned earlier, such as the inbox and group lists that MessagesWorker pins under
 * "FLMessage" and "FLGroupMessage". Most methods build a query, start it in the background and
 * return it. getFLMessageByUuid blocks and returns a model instead. Results are wrapped in
 * FLMessage or GroupMessage before they reach the callback.
 */
package com.pritaro.database.parse;

import com.pritaro.listener.ApiCallbackGroupMessageList;
import com.pritaro.listener.ApiCallbackMessageList;
import com.pritaro.model.FLMessage;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageWorkerLocal {

    /**
     * Two chained local lookups: first the treasure object by id, then the messages pointing at
     * it. The returned message query gets its constraints only inside the first callback, so right
     * after this method returns it has none yet.
     */
    public static ParseQuery<ParseObject> getMessagesByTreasure(String treasureId, final ApiCallbackMessageList _callback){
        ParseQuery<ParseObject> treasureQuery = ParseQuery.getQuery("FLTreasure");
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");

        treasureQuery.fromLocalDatastore();
        treasureQuery.getInBackground(treasureId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    query.whereEqualTo("treasure", object);

                    // whereExists together with the JSONObject.NULL check keeps only messages with
                    // a real toUser, dropping both missing and explicit null values.
                    query.whereExists("toUser");
                    query.whereNotEqualTo("toUser", JSONObject.NULL);

                    query.orderByDescending("createdAt");
                    query.fromLocalDatastore();
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> list, ParseException e) {
                            if (e == null) {
                                List<FLMessage> messages = new ArrayList<>();
                                for (ParseObject parseObject : list) {
                                    messages.add(new FLMessage(parseObject));
                                }
                                _callback.onSuccessMessages(messages);
                            } else {
                                _callback.onErrorMessages(e);
                            }
                        }
                    });
                } else {
                    // A treasure that is not in the local datastore ends here with the lookup
                    // error, and the message query never runs.
                    _callback.onErrorMessages(e);
                }
            }
        });
        return query;
    }

    /**
     * Returns null and starts nothing when no user is signed in; otherwise the query is returned
     * already running.
     */
    public static ParseQuery<ParseObject> getGroupMessages(final List<GroupInfo> group, final ApiCallbackGroupMessageList _callback){
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = null;
        if (currentUser != null) {
            query = ParseQuery.getQuery("FLGroupMessage");
            List<ParseObject> objs = new ArrayList<>();
            for (GroupInfo groupInfo : group) {
                objs.add(groupInfo.getParseObject());
            }
            // Matches any message whose groupID pointer is one of the given groups' objects.
            query.whereContainedIn("groupID", objs);

            query.fromLocalDatastore();
            // Most recently updated first, the same order as the server query in
            // MessagesWorker.getGroupMessages, so cached and fresh lists sort alike.
            query.orderByDescending("updatedAt");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        List<GroupMessage> messages = new ArrayList<>();
                        for (ParseObject parseObject : list) {
                            messages.add(new GroupMessage(parseObject));
                        }
                        _callback.onSuccessGroupMessage(messages);
                    } else {
                        _callback.onErrorGroupMessage(e);
                    }
                }
            });
        }
        return query;
    }
    /**
     * The callback is called only on success; on a query error it is never called, and with no
     * signed-in user nothing runs.
     */
    public static void getInboxMessagee(final ApiCallbackMessageList _callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        final List<FLMessage> messages = new ArrayList<>();
        if (currentUser != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
            query.whereEqualTo("toUser", currentUser);
            query.orderByDescending("createdAt");
            query.fromLocalDatastore();
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        for (ParseObject parseObject : list) {
                            messages.add(new FLMessage(parseObject));
                        }
                        _callback.onSuccessMessages(messages);
                    }
                }
            });
        }
    }

    /**
     * Blocking local lookup by the uuid field; returns null when getFirst throws, which in Parse
     * includes the case where no cached message has that uuid.
     */
    public static FLMessage getFLMessageByUuid(String _id){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
        query.whereEqualTo("uuid", _id);
        query.fromLocalDatastore();

        FLMessage flMessage = null;
        try {

            flMessage = new FLMessage(query.getFirst());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flMessage;
    }
}
