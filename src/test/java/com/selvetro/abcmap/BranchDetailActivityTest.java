/*
 * Checks the branch detail screen opened with the extras the map popup passes. It shows name and
 * distance, then loads the waiting and available numbers and the opening hours from the service.
 * It calls the branch phone, and opening reserve also finishes the screen. A failed load after an
 * earlier successful one leaves those fields empty.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BranchDetailActivityTest extends AppTestBase {

	private BranchDetailActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchDetailActivity.class)
				.putExtra("name", "中心支行").putExtra("address", "中山大道100号").putExtra("phoneNum", "027-85550001")
				.putExtra("waitNum", "12").putExtra("ABISCode", "42010001").putExtra("Distance", "距离0.9公里");
		// The extras use the same keys as MainActivity's reserve button.
		return Robolectric.buildActivity(BranchDetailActivity.class, intent).setup().get();
	}

	private static String text(BranchDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLiveNumbersCallsAndOpensReserve() throws Exception {
		// One booking at this branch before opening makes the available amount 49, one less than
		// the 50 the service reports with none.
		book("42010001", "13912345678", "20270105", "1000");
		BranchDetailActivity detail = open();
		assertEquals("中心支行", text(detail, R.id.textView_BranchName));
		// The displayed distance drops the "距离" prefix of the extra.
		assertEquals("0.9公里", text(detail, R.id.TextView_Distance));
		// The numbers arrive asynchronously, so the test waits for the waiting amount before
		// reading the others.
		waitFor(() -> text(detail, R.id.TextView_waitingAmount).equals("12"));
		assertEquals("49", text(detail, R.id.TextView_availableAmount));
		assertEquals("周一至周日 8:30-17:30", text(detail, R.id.TextView_workday_desc));

		detail.findViewById(R.id.imgbtn_Call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:027-85550001"), call.getData());

		detail.findViewById(R.id.btn_Reserve).performClick();
		Intent reserve = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
		assertEquals("中心支行", reserve.getStringExtra("name"));
		assertEquals("中山大道100号", reserve.getStringExtra("address"));
		assertEquals("42010001", reserve.getStringExtra("ABISCode"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aFailedAnswerShowsNoNumbersOfTheBranchOpenedBefore() throws Exception {
		BranchDetailActivity first = open();
		waitFor(() -> text(first, R.id.TextView_waitingAmount).equals("12"));
		// Only the second screen meets a down service; the first screen's numbers must not show in
		// it.
		serviceDown();
		BranchDetailActivity detail = open();
		CountDownLatch answered = new CountDownLatch(1);
		// Tasks on the serial executor run in order, so this count-down runs only after the
		// detail's query task, queued before it, has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // runs once the detail's query has answered
		answered.await();
		// Idling then delivers that query's result to the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(detail, R.id.TextView_waitingAmount));
		assertEquals("", text(detail, R.id.TextView_availableAmount));
		assertEquals("", text(detail, R.id.TextView_workday_desc));
	}
}
