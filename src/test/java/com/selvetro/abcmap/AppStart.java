package com.selvetro.abcmap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, where Robolectric is the Android host: MainActivity against the
 * bank-service stand-in, with a location set; prints what the map holds. Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A last known fix, so onCreate starts from a location rather than from none.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.5928, 114.3055));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapView map = (MapView) main.findViewById(R.id.bmapsView);
		// Branches arrive from a background thread and ATMs from the search; waitFor runs the
		// looper until both overlays are there.
		waitFor(() -> map.getOverlays().size() == 2);
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof BankPoiOverlay) {
				for (BranchInfo branch : BankPoiOverlay.lstBranchInfo) {
					System.out.println("branch: " + branch.name + ", " + branch.address + ", type " + branch.type);
				}
			} else {
				// Only two overlays are expected, so anything that is not the branch overlay is
				// cast to AtmPoiOverlay.
				AtmPoiOverlay atms = (AtmPoiOverlay) overlay;
				for (int i = 0; i < atms.size(); i++) {
					System.out.println("ATM: " + atms.getPoi(i).name + ", " + atms.getPoi(i).address);
				}
			}
		}
	}
}
