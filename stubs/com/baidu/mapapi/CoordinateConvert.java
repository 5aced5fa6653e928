/* Stand-in for the map SDK (no registry serves it): converts a GCJ-02 point to the map's BD-09. */
package com.baidu.mapapi;

import android.os.Bundle;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static Bundle fromGcjToBaidu(GeoPoint point) {
		double x = point.getLongitudeE6() / 1e6;
		double y = point.getLatitudeE6() / 1e6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		Bundle bundle = new Bundle();
		bundle.putDouble("lat", z * Math.sin(theta) + 0.006);
		bundle.putDouble("lng", z * Math.cos(theta) + 0.0065);
		return bundle;
	}

	public static GeoPoint bundleDecode(Bundle bundle) {
		return new GeoPoint((int) Math.round(bundle.getDouble("lat") * 1e6),
				(int) Math.round(bundle.getDouble("lng") * 1e6));
	}
}
