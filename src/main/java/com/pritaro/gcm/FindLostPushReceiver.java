/*
 * Builds the notification for each incoming Parse push, returning null when no user is logged in.
 * For a logged-in user it starts BadgeService, parses the push payload into a PushDataModel, picks
 * a tap target (a message, a treasure's details or the inbox) and sets lights plus sound or
 * vibration by ringer mode. The helpers all read mContext, so getNotification must set it before
 * calling any of them.
 */
package com.pritaro.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;
import com.pritaro.activity.MessageActivityV2;
import com.pritaro.activity.TreasureDetailsActivity;
import com.pritaro.badge.BadgeService;
import com.pritaro.fragment.InboxFragment;
import com.pritaro.fragment.message.display_message.DisplayMessageFragment;
import com.pritaro.global.Constants;
import com.pritaro.model.PushDataModel;
import com.pritaro.model_event.TransactionEvent;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import de.greenrobot.event.EventBus;

public class FindLostPushReceiver extends ParsePushBroadcastReceiver {

    /**
     * Set to the application context on each logged-in push; the pending-intent helpers and
     * setDefaultsToNotification read it and would hit a null field if run before it is set.
     */
    private Context mContext;

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Notification notification = null;
        ParseUser user = ParseUser.getCurrentUser();
        if(user != null){
            // BadgeService is started for every push received while logged in, before the payload
            // is read.
            context.startService(new Intent(context, BadgeService.class));
            mContext = context.getApplicationContext();
            Bundle bundleFromParse = intent.getExtras();
            // The payload string is read from the extras under PUSH_DATA_KEY; its alert text
            // becomes both the collapsed text and the expanded big-text body.
            PushDataModel pushDataModel = new PushDataModel(bundleFromParse.getString(Constants.PUSH_DATA_KEY).toString());
            String message = pushDataModel.getmAlert();
            PendingIntent pendingIntent = createAppropriatePendingIntent(pushDataModel);
            if(pendingIntent != null) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                        .setContentText(message);
                mBuilder.setContentIntent(pendingIntent);
                notification = mBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                setDefaultsToNotification(notification);
            }
        }
        return notification;
    }

    /**
     * Lights are added on every notification, then the ringer mode decides: vibrate mode adds only
     * vibration, normal mode only sound, and any other mode adds both.
     */
    private void setDefaultsToNotification(Notification _notification) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        _notification.flags |= Notification.FLAG_AUTO_CANCEL;
        _notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        _notification.defaults |= Notification.DEFAULT_LIGHTS;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                _notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                _notification.defaults |= Notification.DEFAULT_SOUND;
                break;
            default:
                _notification.defaults |= Notification.DEFAULT_SOUND;
                _notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
        }
    }

    /**
     * A message id takes priority over a treasure id, and a push with neither opens the inbox; for
     * example, a payload carrying both ids opens the message. Message pushes counted as rejections
     * also post a TransactionEvent on the default EventBus while the notification is being built.
     */
    private PendingIntent createAppropriatePendingIntent(PushDataModel _pushData) {
        PendingIntent pendingIntent;
        if (_pushData.getmMessageId() != null) {
            pendingIntent = createMessagePendingIntent(_pushData);
            if(isTransactionRejectMessage(_pushData)){
                EventBus.getDefault().post(new TransactionEvent());
            }
        } else if (_pushData.getmTreasureId() != null) {
            pendingIntent = createTreasurePendingIntent(_pushData);
        } else {
            pendingIntent = createInboxPendingIntent();
        }
        return pendingIntent;
    }

    private boolean isTransactionRejectMessage(PushDataModel pushDataModel){
        // This is a case-sensitive substring match on the alert: "Your offer was rejected"
        // matches, "Rejected" does not.
        return pushDataModel.getmAlert().contains("rejected");
    }

    private PendingIntent createInboxPendingIntent()
    {
        Intent startMessage = new Intent(mContext, MainActivity.class);
        startMessage.putExtra(Constants.EXTRA_FRAGMENT, InboxFragment.class.getSimpleName());
        // Request code 0 with FLAG_UPDATE_CURRENT: every inbox push opens the same screen, so a newer
        // one may overwrite the extras of an earlier pending one. Messages and treasures use their
        // id's hash, so each notification keeps its own.
        return PendingIntent.getActivity(mContext, 0, startMessage, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createTreasurePendingIntent(PushDataModel _pushData) {
        String treasureId = _pushData.getmTreasureId();

        Intent startTreasureDetails = new Intent(mContext, TreasureDetailsActivity.class);
        // The id goes under TRESAURE_ID, so TreasureDetailsActivity must read that key;
        // EXTRA_TREASURE_ID is a different string.
        startTreasureDetails.putExtra(Constants.TRESAURE_ID, treasureId);
        // With the id's hash as request code, two pushes for the same treasure share one
        // PendingIntent and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, treasureId.hashCode(),
                startTreasureDetails, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private PendingIntent createMessagePendingIntent(PushDataModel _pushData) {
        String messageId = _pushData.getmMessageId();
        // MessageActivityV2 receives the fragment by simple class name, the id under MESSAGE_ID
        // rather than EXTRA_MESSAGE_ID, and the fixed type "privatemessage".
        Intent startMessage = new Intent(mContext, MessageActivityV2.class);
        startMessage.putExtra(Constants.EXTRA_FRAGMENT, DisplayMessageFragment.class.getSimpleName());
        startMessage.putExtra(Constants.MESSAGE_ID, messageId);
        startMessage.putExtra(Constants.MESSAGE_TYPE, "privatemessage");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, messageId.hashCode(),
                startMessage, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
