/*
 * Checks that AlarmHelper schedules an RTC wake-up alarm at the requested time. It then checks
 * that firing the alarm makes AlarmReceiver post a notification under the alarm's id, with the
 * given title and content.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

	@Test
	public void alarmFiresANotificationWithTheTitleAndContentAtItsTime() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long time = System.currentTimeMillis() + 3600000;
		new AlarmHelper(app).openAlarm(32, "预约提醒", "请按时到网点办理", time);

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(time, alarm.getTriggerAtMs());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification exists before the alarm fires.
		assertEquals(0, shadowOf(nm).size());

		// Sending the pending intent delivers the broadcast. Idling the main looper lets the
		// receiver run before the notification is looked up by id 32.
		alarm.operation.send();
		shadowOf(app.getMainLooper()).idle();
		Notification notification = shadowOf(nm).getNotification(32);
		assertEquals("预约提醒", shadowOf(notification).getContentTitle());
		assertEquals("请按时到网点办理", shadowOf(notification).getContentText());
	}
}
