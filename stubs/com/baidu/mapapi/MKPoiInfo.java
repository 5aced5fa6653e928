/* Stand-in for the map SDK (no registry serves it): one place that a POI search found. */
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
