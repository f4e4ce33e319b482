/*
 * Posts a Notification at a later wall-clock time by setting an AlarmManager alarm that broadcasts
 * back to this receiver, which then posts it. The notification id also serves as the PendingIntent
 * request code, so each id has its own alarm. Scheduling the same id again replaces the extras and
 * the alarm. Cancelling an id removes both the pending alarm and any notification already shown.
 * Before posting or cancelling, the receiver registers a single "Default" channel once per
 * process.
 */
package com.jalnotor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;

public class NotificationPublisher extends BroadcastReceiver
{
	private static NotificationChannel sNotificationChannel = null;

	/**
	 * futureInMillis is an absolute epoch time in milliseconds for RTC_WAKEUP, not a delay from
	 * now.
	 */
	public static void scheduleNotification (Context context, Notification notification, int notificationId, long futureInMillis)
	{
		long now = new Date().getTime();

		Intent notificationIntent = new Intent(context, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
		
		// FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent with the same
		// request code, so rescheduling an id replaces the earlier notification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
	}
	
	public static void cancelNotification (Context context, int notificationId)
	{
		CreateNotificationChannelIfNecessary(context);
		
		// Cancel alarm
		{
			Intent notificationIntent = new Intent(context, NotificationPublisher.class);
			// Extras take no part in PendingIntent matching, so this intent without extras still
			// finds the PendingIntent that scheduleNotification created for the same id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			if (pendingIntent != null)
			{
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarm.cancel(pendingIntent);
			}
		}

		// Cancel notification that already fired
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		}
	}
	
	@Override
	public void onReceive (Context context, Intent intent)
	{
		CreateNotificationChannelIfNecessary(context);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// These literal keys must stay equal to NOTIFICATION and NOTIFICATION_ID; when the id
		// extra is missing, the notification is posted with id 0.
		Notification notification = (Notification) intent.getParcelableExtra("notification");
		int id = intent.getIntExtra("notification_id", 0);
		
		notificationManager.notify(id, notification);
	}
	
	private static void CreateNotificationChannelIfNecessary (Context context)
	{
		// The static cache makes registration happen once per process; below API 26 it stays null,
		// so the version check runs on every call.
		if (sNotificationChannel != null) return;

		// Notification channels exist from API 26 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			sNotificationChannel = new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_DEFAULT);
			sNotificationChannel.setDescription("Default notification channel");
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(sNotificationChannel);
		}
	}

	private static String NOTIFICATION = "notification";
	private static String NOTIFICATION_ID = "notification_id";
}
