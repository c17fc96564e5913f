/*
 * Home-screen widget that opens LaunchActivity on tap and shows a message-count badge. A broadcast
 * carrying the count reaches onReceive, which stores it, collects every widget id of this provider
 * and runs onUpdate. onUpdate rebuilds each widget's layout and click handler, then shows or hides
 * the badge for all instances at once.
 */
package com.pritaro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.pritaro.R;
import com.pritaro.activity.LaunchActivity;

public class IconWidget extends AppWidgetProvider
{
	/**
	 * Intent extra key for the badge count; a broadcast without it counts as zero.
	 */
	public static String MESSAGES_COUNT_EXTRA = "com.findlost.messages_count_extra";
	private int messagesCount;
	private RemoteViews remoteViews;
	private AppWidgetManager appWidgetManager;
	private ComponentName thisWidget;
	private int mAppWidgetId;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		thisWidget = new ComponentName(context, IconWidget.class);
		
		this.appWidgetManager = appWidgetManager;

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		if (N != 0)
		{
			for (int i = 0; i < N; i++)
			{
				int appWidgetId = appWidgetIds[i];
				Intent intent = new Intent(context, LaunchActivity.class);
				// Pending intent
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				// Get the layout for the App Widget and attach an on-click
				// listener to the button
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				remoteViews.setOnClickPendingIntent(R.id.widget_image_relative_layout, pendingIntent);
				// Tell the AppWidgetManager to perform an update on the current app widget
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
			// After the loop remoteViews holds the layout built for the last id, and the badge
			// change is pushed to every instance through the provider's component name. For
			// example, count 0 hides the badge and count 5 shows the text 5.
			if(messagesCount == 0)
			{
				setCircleGone();
			}
			else
			{
				setMessagesCount(messagesCount);
			}
		}

	}

	private void setCircleGone()
	{
		// INVISIBLE rather than GONE, so the badge keeps its space in the layout.
		remoteViews.setViewVisibility(R.id.widget_textView_messages, View.INVISIBLE);
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}

	private void setMessagesCount(int _count)
	{
		remoteViews.setViewVisibility(R.id.widget_textView_messages, View.VISIBLE);
		remoteViews.setTextViewText(R.id.widget_textView_messages, String.valueOf((_count)));
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		messagesCount = intent.getIntExtra(MESSAGES_COUNT_EXTRA, 0);
		final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		final int[] appIds = mgr.getAppWidgetIds(new ComponentName(context, IconWidget.class));
		onUpdate(context, mgr, appIds);
		// The base class still dispatches standard widget actions, so an update broadcast runs
		// onUpdate a second time with the same count.
		super.onReceive(context, intent);
	}

}
