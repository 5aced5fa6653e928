/*
 * Checks the map screen against the service, with a GPS fix at the map's start point. Covers the
 * branch and ATM overlays, the marker choice, location updates, popups that a tap fills and a
 * second tap hides, the reserve button's extras, the top-right menu, and the error dialog when the
 * service is down.
 */
package com.selvetro.abcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	private LocationManager locationManager;
	private MainActivity main;
	private MapView map;

	@Before
	public void setLocation() {
		locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// This fix lies at the same coordinates as MainActivity's START_POINT.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.5928, 114.3055));
	}

	private void start() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = (MapView) main.findViewById(R.id.bmapsView);
		// The branch overlay only appears after the background fetch returns, so start waits for
		// it.
		waitFor(() -> overlay(BankPoiOverlay.class) != null);
	}

	/**
	 * Returns the first overlay of the given type, or null when there is none.
	 */
	private <T extends Overlay> T overlay(Class<T> type) {
		for (Overlay overlay : map.getOverlays()) {
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsBranchesWithTheirMarkersAndNearbyAtms() throws Exception {
		start();
		BankPoiOverlay banks = overlay(BankPoiOverlay.class);
		assertEquals(3, banks.size());
		// Markers differ per branch: the first and third are green, and the second uses the blue
		// drawable that MainActivity passes as the overlay's default.
		int[] markers = { R.drawable.location_green, R.drawable.location_blue, R.drawable.location_green };
		for (int i = 0; i < 3; i++) {
			assertEquals(markers[i], shadowOf(banks.createItem(i).getMarker()).getCreatedFromResId());
		}
		AtmPoiOverlay atms = overlay(AtmPoiOverlay.class);
		assertEquals(2, atms.size());
		assertEquals("ATM(中山大道)", atms.getPoi(0).name);
		assertEquals("ATM(江汉路)", atms.getPoi(1).name);

		// The update reaches the listener only after the looper idles.
		shadowOf(locationManager).simulateLocation(location(30.6, 114.3));
		shadowOf(main.getMainLooper()).idle();
		// A fresh, unstarted MainActivity sees the new point because myLocation is static.
		GeoPoint me = new MainActivity().getMyLocationGeoPoint();
		assertEquals(30600000, me.getLatitudeE6());
		assertEquals(114300000, me.getLongitudeE6());
	}

	@Test
	public void tapOnBranchFillsThePopupAndASecondTapHidesIt() throws Exception {
		start();
		BankPoiOverlay banks = overlay(BankPoiOverlay.class);
		View pop = MainActivity.mBankPopView;
		// A tap near the first branch shows its popup with every field filled.
		assertTrue(banks.onTap(new GeoPoint(30593000, 114305800), map));
		assertTrue(pop.isShown());
		assertEquals("中心支行", text(pop, R.id.name));
		assertEquals("中山大道100号", text(pop, R.id.address));
		assertEquals("027-85550001", text(pop, R.id.phoneNum));
		assertEquals("12", text(pop, R.id.waitNum));
		assertEquals("42010001", text(pop, R.id.ABISCode));
		assertEquals("距离0.9公里", text(pop, R.id.distance));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.reserve).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.waitNum).getVisibility());

		// A tap while the popup is showing hides it, even at another branch.
		banks.onTap(new GeoPoint(30587100, 114295800), map);
		assertFalse(pop.isShown());

		// The next tap at that point shows the second branch, whose popup hides both the reserve
		// button and the waiting number.
		banks.onTap(new GeoPoint(30587100, 114295800), map);
		assertEquals("江滩分理处", text(pop, R.id.name));
		assertEquals("距离1.1公里", text(pop, R.id.distance));
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.reserve).getVisibility());
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.waitNum).getVisibility());
	}

	@Test
	public void tapOnAtmFillsItsPopupAndASecondTapHidesIt() throws Exception {
		start();
		AtmPoiOverlay atms = overlay(AtmPoiOverlay.class);
		View pop = MainActivity.mAtmPopView;
		assertTrue(atms.onTap(new GeoPoint(30594000, 114307000), map));
		assertTrue(pop.isShown());
		assertEquals("ATM(中山大道)", text(pop, R.id.name));
		assertEquals("中山大道120号", text(pop, R.id.address));
		assertEquals("距离0.2公里", text(pop, R.id.distance));
		// The ATM popup follows the same show-then-hide toggle.
		atms.onTap(new GeoPoint(30594000, 114307000), map);
		assertFalse(pop.isShown());
	}

	@Test
	public void reserveButtonOpensBranchDetailWithThePopupsData() throws Exception {
		start();
		overlay(BankPoiOverlay.class).onTap(new GeoPoint(30593000, 114305800), map);
		// Pressing reserve after a tap copies the popup's texts into the extras.
		MainActivity.mBankPopView.findViewById(R.id.reserve).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BranchDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("中心支行", intent.getStringExtra("name"));
		assertEquals("中山大道100号", intent.getStringExtra("address"));
		assertEquals("027-85550001", intent.getStringExtra("phoneNum"));
		assertEquals("12", intent.getStringExtra("waitNum"));
		assertEquals("42010001", intent.getStringExtra("ABISCode"));
		assertEquals("距离0.9公里", intent.getStringExtra("Distance"));
	}

	@Test
	public void topRightMenuOpensHistoryAndLoginToastsAndClosesOnOutsideTouch() throws Exception {
		start();
		main.findViewById(R.id.right_btn).performClick();
		assertEquals(MainTopRightDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MainTopRightDialog menu = Robolectric.buildActivity(MainTopRightDialog.class).setup().get();
		menu.findViewById(R.id.reserveHistory).performClick();
		assertEquals(ReservedHistoryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.changeLogin).performClick();
		assertEquals(Login.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// A click inside the menu only shows a hint toast and keeps the menu open.
		menu.findViewById(R.id.main_dialog_layout).performClick();
		assertEquals("提示：点击窗口外部关闭窗口！", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		long now = SystemClock.uptimeMillis();
		// A press at (-10, -10), outside the window, finishes the menu.
		menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -10, -10, 0));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void serviceDownShowsTheNetworkErrorAndNoBranches() throws Exception {
		serviceDown();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = (MapView) main.findViewById(R.id.bmapsView);
		// With no service the branch fetch gets the error text, so the dialog appears.
		assertEquals("确认网络正常连接！", shadowOf(waitForDialog("网络异常")).getMessage().toString());
		assertEquals(null, overlay(BankPoiOverlay.class));
		// The ATM overlay still appears because the ATM search does not go through the service.
		assertTrue(overlay(AtmPoiOverlay.class) != null);
	}
}
