/*
 * Schedules a one-shot wake-up alarm at the given wall-clock time in milliseconds. When the alarm
 * fires it broadcasts to AlarmReceiver, with the id, title and content carried in the intent, and
 * the receiver turns them into a notification.
 */
package com.selvetro.abcmap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 提醒：在指定时间由AlarmReceiver发出带标题和内容的通知
 */
public class AlarmHelper {
	private Context mContext;
	private AlarmManager mAlarmManager;

	public AlarmHelper(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	public void openAlarm(int id, String title, String content, long time) {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The id is also the request code. A second call with the same id updates this pending
		// intent's extras and replaces its alarm, while different ids keep separate alarms.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
	}
}
