/*
 * Checks booking at a branch: pick today or tomorrow and an hour, press OK and confirm the count
 * dialog, and the service stores the appointment. Confirming the result sets a reminder alarm and
 * returns to the map. Hours outside business time, or less than two hours ahead, only show a
 * toast. Without login the service's refusal is shown, and a down service gives the network
 * dialog.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReserveActivityTest extends AppTestBase {
	private TimeZone savedZone;
	private ReserveActivity reserve;

	/** The rules depend on the hour: a zone where it is now 14 o'clock keeps every run alike. */
	@Before
	public void atTwoInTheAfternoon() {
		savedZone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is 14 minus the UTC hour, e.g. UTC 3 gives "GMT+11:00" and UTC 20 gives
		// "GMT-06:00"; the format always prints a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	private void loggedIn(String phone) {
		// Writes the same keys LoginTest checks after a valid login; commit writes them before the
		// screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("PhoneNum", phone).putString("ID", "420101199001011234").commit();
	}

	private void pick(boolean tomorrow, int hour) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class)
				.putExtra("name", "中心支行").putExtra("address", "中山大道100号").putExtra("ABISCode", "42010001");
		reserve = Robolectric.buildActivity(ReserveActivity.class, intent).setup().get();
		((RadioButton) reserve.findViewById(tomorrow ? R.id.radio_Tomorrow : R.id.radio_Today)).setChecked(true);
		TimePicker time = (TimePicker) reserve.findViewById(R.id.timePicker_Time);
		// Minute 0 makes the picked time exactly on the hour.
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
	}

	private static String tomorrow() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Tomorrow's date as yyyyMMdd in the default zone set before the test.
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}

	@Test
	public void bookingTomorrowConfirmsBooksWithTheBusinessTypeAndSetsTheReminder() throws Exception {
		// Threads alive before the test, compared at the end to show that the app's own threads
		// have ended.
		Set<Thread> running = appThreads();
		loggedIn("13912345678");
		// Another phone books 10:30 tomorrow, so the 10:00 pick sees one earlier booking in its
		// period.
		book("42010001", "13800000000", tomorrow(), "1030");
		pick(true, 10);
		Spinner type = (Spinner) reserve.findViewById(R.id.spinner_BusinessType);
		Spinner details = (Spinner) reserve.findViewById(R.id.spinner_BusinessType_Details);
		type.setSelection(1);
		// The detail list loads in the background after the type changes; waiting for its 4
		// entries makes the next selection valid.
		waitFor(() -> details.getAdapter().getCount() == 4);
		// Runs the selection callbacks queued on the main looper before the detail is picked.
		shadowOf(reserve.getMainLooper()).runToEndOfTasks();
		details.setSelection(1);
		shadowOf(reserve.getMainLooper()).runToEndOfTasks();
		reserve.findViewById(R.id.btn_Ok).performClick();

		AlertDialog amount = waitForDialog("预约人数");
		assertEquals("您选择时段已有1人预约", shadowOf(amount).getMessage().toString());
		clickOk(amount);
		AlertDialog booked = waitForDialog("你已经成预约");
		// Looks up the logged-in phone's appointments over a wide date range.
		JSONObject appointment = new JSONArray(query("service=appointQuery&phoneno=13912345678&status=9"
				+ "&startdate=20130101&enddate=20990101")).getJSONObject(0);
		// Type index 1 with detail index 1 is stored as "0101", and the time as tomorrow at
		// 10:00:00.
		assertEquals("0101", appointment.getString("busineseType"));
		assertEquals(tomorrow() + "100000", appointment.getString("appoint_time"));

		clickOk(booked);
		AlarmManager am = (AlarmManager) reserve.getSystemService(Context.ALARM_SERVICE);
		waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
		// The reminder fires at the booked time, tomorrow at 10:00 in the default zone.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmm").parse(tomorrow() + "1000").getTime(),
				shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs());
		waitFor(() -> reserve.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(reserve).getNextStartedActivity().getComponent().getClassName());
		// Every app thread alive now was already alive before, so the threads started for both
		// dialogs have ended.
		waitFor(() -> running.containsAll(appThreads())); // both dialogs closed: their threads have ended
	}

	@Test
	public void aTimeOutsideBusinessHoursOrLessThanTwoHoursAheadBooksNothing() throws Exception {
		loggedIn("13912345678");
		// Tomorrow at 18:00 is outside business hours.
		pick(true, 18);
		reserve.findViewById(R.id.btn_Ok).performClick();
		assertEquals("预约时间不是营业时间", ShadowToast.getTextOfLatestToast());
		// Today at 15:00 falls in business hours but is only one hour after the fixed 14 o'clock.
		pick(false, 15);
		reserve.findViewById(R.id.btn_Ok).performClick();
		assertEquals("预约时间需要为当前时间两小时之后", ShadowToast.getTextOfLatestToast());
		// The pause gives any background work time to open a dialog; none appears, so neither
		// attempt got past its toast.
		Thread.sleep(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void notLoggedInTheServiceRefusesAndTheMessageShows() throws Exception {
		pick(true, 10);
		reserve.findViewById(R.id.btn_Ok).performClick();
		clickOk(waitForDialog("预约人数"));
		assertEquals("手机号码为空，请先登录", shadowOf(waitForDialog("预约失败")).getMessage().toString());
		// The branch still has 50 places available, so the refused booking took none.
		assertEquals("50", new JSONObject(query("service=waitingAmount&orgid=42010001")).getString("availableAmount"));
	}

	@Test
	public void serviceDownShowsTheNetworkError() throws Exception {
		loggedIn("13912345678");
		serviceDown();
		pick(true, 10);
		reserve.findViewById(R.id.btn_Ok).performClick();
		assertEquals("确认网络正常连接！", shadowOf(waitForDialog("网络异常")).getMessage().toString());
	}
}
