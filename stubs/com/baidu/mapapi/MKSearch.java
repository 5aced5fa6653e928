/* Stand-in for the map SDK (no registry serves it): the nearby POI search. It searches the places in
 * pois.json beside it (name, address, latitude, longitude) for those whose name holds the keyword
 * and that lie within the radius, in metres, of the point. */
package com.baidu.mapapi;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class MKSearch {
	private final MKSearchListener listener;

	public MKSearch(MKSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls the listener before returning, whereas the SDK's search returns at once and delivers
	 * the result later.
	 */
	public void poiSearchNearBy(String key, GeoPoint pt, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		try (InputStream in = MKSearch.class.getResourceAsStream("pois.json")) {
			JSONArray places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			float[] distance = new float[1];
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				double lat = place.getDouble("latitude");
				double lng = place.getDouble("longitude");
				Location.distanceBetween(pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, lat, lng, distance);
				if (place.getString("name").contains(key) && distance[0] <= radius) {
					MKPoiInfo poi = new MKPoiInfo();
					poi.name = place.getString("name");
					poi.address = place.getString("address");
					poi.pt = new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
					found.add(poi);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("pois.json can't be read", e);
		}
		listener.onGetPoiResult(new MKPoiResult(found));
	}
}
