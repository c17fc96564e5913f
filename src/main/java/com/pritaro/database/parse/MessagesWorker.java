/*
 * Server-side message access for direct (FLMessage) and group (FLGroupMessage) messages: saves,
 * single-object fetches, per-treasure and inbox lists, unread counts, and a group-message save
 * that can upload a photo first. List fetches wrap each row in FLMessage or GroupMessage and
 * report to the caller's callback. The inbox and group fetches then pin the same rows locally,
 * with the class name as the label, and MessageWorkerLocal reads these back offline. Several query
 * methods return the started ParseQuery, or null when no user is signed in.
 */
package com.pritaro.database.parse;

import android.graphics.Bitmap;
import android.util.Log;

import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallbackFLMessage;
import com.pritaro.listener.ApiCallbackGroupMessage;
import com.pritaro.listener.ApiCallbackGroupMessageList;
import com.pritaro.listener.ApiCallbackMessageList;
import com.pritaro.listener.ApiCountCallback;
import com.pritaro.model.FLMessage;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.GroupMessage;
import com.pritaro.utils.LogUtil;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessagesWorker extends BaseWorker {

    public static final String TAG = "MessagesWorker";

    /**
     * Background save of the message's backing object with no callback, so neither success nor
     * failure is reported.
     */
    public static void saveMessage(FLMessage message) {
        ParseObject parseObject = message.getParseObject();
        parseObject.saveInBackground();
    }

    /**
     * Does exactly what saveMessage(FLMessage) does: a background save with no callback.
     */
    public static void saveMessageInMain(FLMessage message) {
        ParseObject parseObject = message.getParseObject();
        parseObject.saveInBackground();
    }

    public static ParseQuery<ParseObject> getMessagesByTreasure(String treasureId, final ApiCallbackMessageList _callback) {

        // The timing entry is labelled getMyTreasures, so this call appears under that name in
        // timing logs.
        LogUtil.logTimeStart(TAG, "getMyTreasures");

        ParseQuery<ParseObject> treasureQuery = ParseQuery.getQuery("FLTreasure");
        // The treasure is matched by objectId inside a subquery, so one server request finds the
        // messages without first fetching the treasure, unlike the two-step local version.
        treasureQuery.whereEqualTo("objectId", treasureId);

        final ParseQuery<ParseObject> messageQuery = ParseQuery.getQuery("FLMessage");
        messageQuery.whereMatchesQuery("treasure", treasureQuery);

        // whereExists and the JSONObject.NULL filter together drop messages whose toUser is
        // missing or null.
        messageQuery.whereExists("toUser");
        messageQuery.whereNotEqualTo("toUser", JSONObject.NULL);

        messageQuery.orderByDescending("createdAt");

        messageQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {

                if (e == null) {
                    ArrayList<FLMessage> messages = new ArrayList<FLMessage>();
                    for (ParseObject parseObject : list) {
                        messages.add(new FLMessage(parseObject));
                    }
                    _callback.onSuccessMessages(messages);
                }
                else {
                    _callback.onErrorMessages(e);
                }
            }
        });

        return messageQuery;
    }

    /**
     * Counts messages on the treasure that have a real toUser, with the same filters as
     * getMessagesByTreasure, without downloading them.
     */
    public static ParseQuery<ParseObject> getMessagesCountByTreasureId(ParseObject treasureObject, final ApiCountCallback callback){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
        query.whereEqualTo("treasure", treasureObject);

        query.whereExists("toUser");
        query.whereNotEqualTo("toUser", JSONObject.NULL);

        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (e == null){
                    callback.onSuccess(i);
                }
                else{
                    callback.onFailure(e.toString());
                }
            }
        });

        return query;
    }

    /**
     * Fetches one FLMessage by objectId; the query is returned as soon as the fetch starts, before
     * the callback runs.
     */
    public static ParseQuery<ParseObject> getMessageById(String messageId, final ApiCallbackFLMessage _callback){

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
        query.getInBackground(messageId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Log.d(TAG, "MessageByMessId: in Get");

                if (e == null) {
                    FLMessage message = new FLMessage(object);
                    _callback.onSuccessFlMessage(message);
                } else {
                    _callback.onErrorFlMessage(e);
                }
            }
        });
        return query;
    }

    /**
     * Same as getMessageById but for FLGroupMessage, wrapped in GroupMessage, and it logs the same
     * debug text.
     */
    public static ParseQuery<ParseObject> getGroupMessageById(String messageId, final ApiCallbackGroupMessage _callback){

        final ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroupMessage");
        query.getInBackground(messageId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Log.d(TAG, "MessageByMessId: in Get");

                if (e == null) {
                    GroupMessage message = new GroupMessage(object);
                    _callback.onSuccessGroupMessage(message);
                } else {
                    _callback.onErrorGroupMessage(e);
                }
            }
        });
        return query;
    }

    /**
     * include("treasure") makes the server send the treasure pointer's full object in the same
     * response, so FLMessage receives a fetched treasure rather than a bare pointer.
     */
    public static ParseQuery<ParseObject> getMessageByIdWithTreasure(String messageId, final ApiCallbackFLMessage _callback){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
        query.include("treasure");
        query.getInBackground(messageId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                Log.d(TAG, "MessageByIdWithTre: in Get");

                if (e == null) {
                    FLMessage message = new FLMessage(object);
                    _callback.onSuccessFlMessage(message);
                } else {
                    _callback.onErrorFlMessage(e);
                }
            }
        });
        return query;
    }

    /**
     * Saves any object and reports the outcome through the caller's SaveCallback; saveGroupMessage
     * uses it for messages without an image.
     */
    public static void saveMessage(ParseObject parseObject, SaveCallback saveCallback){
        parseObject.saveInBackground(saveCallback);
    }

    public static ParseQuery<ParseObject> getInboxMessages(final ApiCallbackMessageList _callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = null;
        if (currentUser != null) {
            query = ParseQuery.getQuery("FLMessage");
            query.whereEqualTo("toUser", currentUser);
            query.orderByDescending("createdAt");

            // notEqualTo true keeps rows where isRemoved is false or unset, whereas equalTo false
            // would also drop rows without the field.
            query.whereNotEqualTo("isRemoved", true);

            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        List<FLMessage> messages = new ArrayList<FLMessage>();
                        for (ParseObject parseObject : list) {
                            messages.add(new FLMessage(parseObject));
                        }
                        // The caller gets the list before pinning starts, so the local caching
                        // does not delay the result.
                        _callback.onSuccessMessages(messages);

                        // Replaces the local "FLMessage" pin set with this result;
                        // MessageWorkerLocal reads that set back offline.
                        pinObjectsInBackground("FLMessage", list);

                    } else {
                        _callback.onErrorMessages(e);
                    }
                }
            });
        }
        return query;
    }

    public static ParseQuery<ParseObject> getGroupMessages(final List<GroupInfo> group, final ApiCallbackGroupMessageList _callback) {
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = null;
        if (currentUser != null) {
            query = ParseQuery.getQuery("FLGroupMessage");
            List<ParseObject> objs = new ArrayList<>();
            for (GroupInfo groupInfo : group) {
                objs.add(groupInfo.getParseObject());
            }
            // Matches any message whose groupID pointer is one of the given groups' objects;
            // returns null and starts nothing when no user is signed in.
            query.whereContainedIn("groupID", objs);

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
                        // Group messages have a label of their own, so this fetch and the inbox
                        // fetch keep each other's cached objects.
                        pinObjectsInBackground("FLGroupMessage", list);
                    } else {
                        _callback.onErrorGroupMessage(e);
                    }
                }
            });
        }
        return query;
    }

    // Replaces the objects pinned under the label with the given ones.
    private static void pinObjectsInBackground(final String _label, final List<ParseObject> _parseObjects) {

        // The last-update stamp is set before unpinning begins, so it is recorded even if the
        // unpin or pin later fails.
        SharedPreferences.setLastUpdateLocalDataStoreMessage();
        // Unpinning first removes rows from the previous fetch that this result no longer
        // contains, and pinning only after a successful unpin keeps the label from mixing old and
        // new rows. If the unpin fails, the old set stays pinned and the new rows are not pinned.
        ParseObject.unpinAllInBackground(_label, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                Log.d(TAG, "Messages: in unPin");
                if (e == null) {
                    ParseObject.pinAllInBackground(_label, _parseObjects);
                }
            }
        });
    }

    /**
     * Server-side count of unread messages addressed to the current user; returns null and never
     * calls the callback when no user is signed in.
     */
    public static ParseQuery<ParseObject> countInboxUnreadMessages(final ApiCountCallback callback){
        LogUtil.logTimeStart(TAG, "countInboxUnreadMessages");

        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = null;
        if (currentUser != null) {
            query = ParseQuery.getQuery("FLMessage");
            query.whereEqualTo("toUser", currentUser);
            query.whereEqualTo("isUnread", true);

            query.countInBackground(new CountCallback() {
                @Override
                public void done(int i, ParseException e) {
                    if (e == null) {
                        callback.onSuccess(i);
                    } else {
                        callback.onFailure(e.toString());
                    }
                }
            });
        }
        return query;
    }

    /**
     * Blocking variant: runs the count on the calling thread and returns 0 when count throws a
     * ParseException.
     */
    public static int countInboxUnreadMessages(){
        LogUtil.logTimeStart(TAG, "countInboxUnreadMessages");

        int unreadCount = 0;
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessage");
        query.whereEqualTo("toUser", currentUser);
        query.whereEqualTo("isUnread", true);

        try {
            unreadCount = query.count();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unreadCount;
    }

    /**
     * Without a bitmap the message is saved as it is. With one, the JPEG bytes are uploaded as a
     * ParseFile first, then set on the message along with setImageNameToUuid before the message
     * itself is saved, so the message never points at an unsaved file. On every path
     * saveCallback.done runs once, with null on success or the ParseException from the failing
     * step.
     */
    public static void saveGroupMessage(final GroupMessage message, Bitmap bitmap, final SaveCallback saveCallback){
        if (bitmap == null){
            saveMessage(message.getParseObject(), saveCallback);
        }
        else{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 JPEG, the same encoding ImageWorker.saveMessageImages uses.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();

            if (bytes != null) {
                final ParseFile file = new ParseFile(bytes);
                file.saveInBackground(
                        new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    message.setImage(file);
                                    message.setImageNameToUuid();
                                    message.getParseObject().saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                Log.e(TAG, "Error: " + e.getMessage());
                                            }
                                            saveCallback.done(e);
                                        }
                                    });
                                }
                                else {
                                    Log.e(TAG, "Error: " + e.getMessage());
                                    saveCallback.done(e);
                                }
                            }
                        }
                );
            }
        }
    }
}
