package com.pritaro.badge;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.pritaro.database.parse.MessagesWorker;
import com.pritaro.widget.IconWidget;
import com.parse.ParseUser;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Counts the signed-in user's unread inbox messages and shows the number on the launcher icon
 * badge and on the home-screen widget, as MainActivity does when its menu opens.
 */
public class BadgeService extends IntentService {

    public BadgeService() {
        super("BadgeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no user signed in, nothing is counted, and the badge and widget keep their last
        // number.
        if (ParseUser.getCurrentUser() == null) {
            return;
        }
        // onHandleIntent runs on the IntentService worker thread, not on the main thread.
        int count = MessagesWorker.countInboxUnreadMessages();
        ShortcutBadger.with(getApplicationContext()).count(count);

        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Addressed to the widget itself: a receiver in the manifest gets no implicit broadcast.
        widgetIntent.setClass(this, IconWidget.class);
        widgetIntent.putExtra(IconWidget.MESSAGES_COUNT_EXTRA, count);
        sendBroadcast(widgetIntent);
    }
}
