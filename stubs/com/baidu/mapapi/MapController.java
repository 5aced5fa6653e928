/* Stand-in for the map SDK (no registry serves it): moves the map's centre; nothing is drawn. */
package com.baidu.mapapi;

public class MapController {
	private GeoPoint center;

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
