/*
 * Builds and posts an auto-cancelling reminder notification from the title and content extras that
 * AlarmHelper put in the alarm's intent.
 */
package com.selvetro.abcmap;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 提醒时间到时显示通知
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the alarm's id, or 0 when it is missing, so a later alarm with
		// the same id replaces the earlier notification.
		nm.notify(intent.getIntExtra("id", 0), notification);
	}
}
