/*
 * Loads the data a message screen needs and publishes every result or error on the default
 * EventBus instead of returning it. One shared instance keeps a message id and a treasure id.
 * initDownloaderWithMessage stores them and first fetches the current user's info. Only when that
 * fetch succeeds does it choose the next step: a message if a message id is set, otherwise a
 * treasure, or a broadcast event when both ids are null. Each fetch uses the stored context to
 * check the network, calling remote workers when online and local datastore workers when offline.
 */
package com.pritaro.fragment.message;

import android.content.Context;

import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.database.parse.TreasureWorker;
import com.pritaro.database.parse.TreasureWorkerLocal;
import com.pritaro.database.parse.UserWorker;
import com.pritaro.database.parse.UserWorkerLocal;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.ApiCallbackFLMessage;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.FLMessage;
import com.pritaro.model.Treasure;
import com.pritaro.model.UserInfo;
import com.pritaro.model_event.BroadcastMessageEvent;
import com.pritaro.model_event.ErrorEvent;
import com.pritaro.model_event.MessageDownloadedEvent;
import com.pritaro.model_event.TreasureDownloadedEvent;
import com.pritaro.model_event.UserInfoDownloadedEvent;
import com.pritaro.utils.NetworkUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

public class MessageDownloader {

    /**
     * Created on the first get call with that call's context; later calls reuse it and ignore
     * their context until release clears it.
     */
    private static MessageDownloader sInstance;

    private String                  mMessageId;
    private String                  mTreasureId;

    private Context                 mContext;


    public static MessageDownloader get(Context _context) {
        if (sInstance == null) {
            sInstance = new MessageDownloader(_context);
        }

        return sInstance;
    }

    /**
     * Drops the context reference before discarding the instance, so the next get builds a new
     * instance holding the new context.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.releaseContext();
            sInstance = null;
        }
    }

    private void releaseContext() {
        mContext = null;
    }

    private MessageDownloader(Context _context) {
        mContext = _context;
    }

    /**
     * Fetches info for any given user; the result is posted with the flag false, while the
     * current-user fetch posts true.
     */
    public void downloadUserInfoByUser(ParseUser _user) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            UserWorker.getUserInfoByUser(_user, mUserInfoCallback);
        }
        else {
            UserWorkerLocal.getUserInfoByUserFromLocalDataStore(_user, mUserInfoCallback);
        }
    }

    /**
     * Either id may be null. The ids must be stored before the user fetch starts, because the
     * success callback reads them in setAppropriateDownload.
     */
    public void initDownloaderWithMessage(String _messageId, String _treasureId) {
        mMessageId = _messageId;
        mTreasureId = _treasureId;

        downloadCurrentUserInfo();
    }

    private void downloadCurrentUserInfo() {

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            UserWorker.getUserInfo(mCurrentUserInfoCallback);
        }
        else {
            UserWorkerLocal.getUserInfoFromLocalDataStore(mCurrentUserInfoCallback);
        }
    }

    /**
     * A message id takes priority when both ids are set: with message id "m" and treasure id "t",
     * only the message is loaded.
     */
    private void setAppropriateDownload() {
        if (mMessageId == null && mTreasureId == null) {
            EventBus.getDefault().post(new BroadcastMessageEvent());
        }
        else if (mMessageId != null) {
            downloadMessage();
        }
        else if (mTreasureId != null) {
            downloadTreasure();
        }
    }


    /**
     * There is no offline branch, so without a network this posts neither a message nor an error.
     */
    private void downloadMessage() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            MessagesWorker.getMessageByIdWithTreasure(mMessageId, mMessageCallback);
        }
    }

    private void downloadTreasure() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            TreasureWorker.getTreasureByIdInBackground(mTreasureId, mTreasureCallback);
        }
        else {
            TreasureWorkerLocal.getTreasureByIdInBackroundFromLocalData(mTreasureId, mTreasureCallback);
        }
    }



    private UserInfoCallback mUserInfoCallback = new UserInfoCallback() {
        @Override
        public void onSuccess(UserInfo _userInfo) {
            EventBus.getDefault().post(new UserInfoDownloadedEvent(_userInfo, false));
        }

        @Override
        public void onFailure(String _error) {
            // Posts the bare error string, not wrapped in an ErrorEvent as the other callbacks do.
            EventBus.getDefault().post(_error);
        }
    };

    private UserInfoCallback mCurrentUserInfoCallback = new UserInfoCallback() {
        @Override
        public void onSuccess(UserInfo _userInfo) {
            EventBus.getDefault().post(new UserInfoDownloadedEvent(_userInfo, true));

            // Runs only after the current-user event has been posted; on failure no message,
            // treasure or broadcast fetch follows.
            setAppropriateDownload();
        }

        @Override
        public void onFailure(String _error) {
            EventBus.getDefault().post(new ErrorEvent(_error));
        }
    };

    private ApiCallbackFLMessage    mMessageCallback = new ApiCallbackFLMessage() {
        @Override
        public void onSuccessFlMessage(FLMessage _message) {
            EventBus.getDefault().post(new MessageDownloadedEvent(_message));
        }

        @Override
        public void onErrorFlMessage(ParseException _exception) {
            EventBus.getDefault().post(new ErrorEvent(_exception));
        }
    };

    private ApiCallback mTreasureCallback = new ApiCallback() {
        @Override
        public void onSuccess(ParseObject _parseObject) {
            // Wraps the raw ParseObject in a Treasure built with the stored context before posting
            // it.
            EventBus.getDefault().post(new TreasureDownloadedEvent(new Treasure(_parseObject, mContext)));
        }

        @Override
        public void onError(ParseException _parseException) {
            EventBus.getDefault().post(new ErrorEvent(_parseException));
        }
    };
}
