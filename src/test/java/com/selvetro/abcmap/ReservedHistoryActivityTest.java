/*
 * Tests ReservedHistoryActivity under Robolectric against the appointment service, which each test
 * fills through the base class's book and query helpers before it builds the activity. The
 * activity loads its list off the main thread, so every check first waits for an adapter or a
 * dialog.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReservedHistoryActivityTest extends AppTestBase {
	private static final String PHONE = "13912345678";
	private ReservedHistoryActivity history;

	@Before
	public void loggedIn() {
		// Runs before every test so the activity sees PHONE as the logged-in number; commit rather
		// than apply writes it before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("PhoneNum", PHONE).commit();
	}

	/**
	 * Fails unless exactly one appointment is listed, then returns that row's view as the adapter
	 * inflates it.
	 */
	private View firstRow() throws InterruptedException {
		history = Robolectric.buildActivity(ReservedHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.ListView01);
		// The adapter is only set once the background load ends, so reading it at once could give
		// null.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the service directly, where status 9 matches every status and the dates span every
	 * booking, so a cancelled booking is still returned.
	 */
	private String statusOfFirst() throws Exception {
		return new JSONArray(query("service=appointQuery&phoneno=" + PHONE + "&status=9&startdate=20130101&enddate=20990101"))
				.getJSONObject(0).getString("appoint_status");
	}

	@Test
	public void listsThePhonesBookedAppointmentsButNotCancelledOnes() throws Exception {
		book("42010002", PHONE, "20270105", "0930");
		book("42010001", PHONE, "20270106", "1000");
		book("42010003", "13800000000", "20270105", "1100");
		// Ids count up from 1 in booking order, so id 2 is the 20270106 booking, leaving only the
		// 20270105 one for PHONE.
		query("service=appointCancel&appointid=2");
		View row = firstRow();
		assertEquals("2027-01-05 09：30", text(row, R.id.textView_Time));
		assertEquals("江滩分理处", text(row, R.id.textView_BankName));
		assertEquals("沿江大道18号", text(row, R.id.textView_Address));
		assertEquals("已预约", text(row, R.id.textView_Status));
	}

	@Test
	public void cancelCancelsAtTheServiceAndCancellingAgainFails() throws Exception {
		// Taken before any booking, so the final wait checks that every thread the activity
		// started has ended.
		Set<Thread> running = appThreads();
		book("42010001", PHONE, "20270106", "1000");
		View row = firstRow();
		row.findViewById(R.id.btn_Cancle).performClick();
		waitForDialog("你已经成功取消预约");
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals("0", statusOfFirst());
		// The same row's button again: the service now refuses because the booking is already
		// cancelled, which brings up the failure dialog.
		row.findViewById(R.id.btn_Cancle).performClick();
		clickOk(waitForDialog("预约取消失败"));
		assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
		waitFor(() -> running.containsAll(appThreads())); // the query's and both cancels' threads have ended
	}

	@Test
	public void noAppointmentsShowsADialogBackToMain() throws Exception {
		// The only booking belongs to another phone, so PHONE's list comes back empty.
		book("42010001", "13800000000", "20270106", "1000");
		history = Robolectric.buildActivity(ReservedHistoryActivity.class).setup().get();
		clickOk(waitForDialog("当前无预约记录"));
		assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}

	@Test
	public void serviceDownShowsTheNetworkError() throws Exception {
		serviceDown();
		history = Robolectric.buildActivity(ReservedHistoryActivity.class).setup().get();
		assertEquals("确认网络正常连接！", shadowOf(waitForDialog("网络异常")).getMessage().toString());
	}
}
