/*
 * Base for app tests. Before each test it starts the bank service on a free port and points
 * HttpUtil at it through the abcmap.server property; afterwards it stops the service and clears
 * the property. Because the app's network work runs on real threads, helpers pump the main looper
 * until a condition holds or a dialog appears. Other helpers build GPS locations and send requests
 * straight to the service.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import bankservice.BankService;

import java.net.ServerSocket;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the bank-service stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BankService service;
	protected String server;

	@Before
	public void startService() throws Exception {
		service = new BankService();
		// Port 0 lets start pick a free port. Its return value is used as the port in the URL,
		// which ends with "?" so parameters can be appended directly.
		server = "http://127.0.0.1:" + service.start(0) + BankService.PATH + "?";
		System.setProperty("abcmap.server", server);
	}

	@After
	public void stopService() {
		service.stop();
		// Clearing the property sends later requests back to HttpUtil's built-in URL.
		System.clearProperty("abcmap.server");
	}

	/** Points the app at a port where nothing listens. */
	protected static void serviceDown() throws Exception {
		// The socket only reserves a free port and closes at the end of the block. Requests to
		// that port then find nothing listening and fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("abcmap.server", "http://127.0.0.1:" + socket.getLocalPort() + BankService.PATH + "?");
		}
	}

	/** Runs the main looper until done holds: the app's background threads answer in real time. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round checks the condition, then idles the main looper and sleeps 20 ms; after 500
		// rounds, about 10 seconds, the test fails.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 500) {
				fail("timed out");
			}
			// Idling delivers messages posted by background threads, such as MainActivity's branch
			// result.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static AlertDialog waitForDialog(String title) throws InterruptedException {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is showing with a matching title counts, so an older dialog with
			// another title keeps the wait going.
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's own background threads that are still alive. */
	protected static Set<Thread> appThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().startsWith("com.selvetro.abcmap.")).collect(Collectors.toSet());
	}

	protected static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	protected String query(String params) {
		// Goes through the app's own HttpUtil, so a failure returns the same error text the app
		// sees.
		return HttpUtil.queryStringForGet(server + params);
	}

	protected void book(String branch, String phone, String date, String time) {
		// Books directly at the service, with a fixed ID and business type, to create an existing
		// appointment before the screen under test runs.
		query("service=order_iOS&BranchIdentifier=" + branch + "&phoneNO=" + phone + "&orderDate=" + date
				+ "&orderTime=" + time + "&idNum=420101199001011234&busineseType=0000&mobile=android&version=1");
	}
}
