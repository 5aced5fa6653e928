/* Stand-in for the map SDK (no registry serves it): a layer of the places a POI search found. */
package com.baidu.mapapi;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null);
	}

	public void setData(ArrayList<MKPoiInfo> poiInfo) {
		pois = poiInfo;
		populate();
	}

	public MKPoiInfo getPoi(int i) {
		return pois.get(i);
	}

	@Override
	protected OverlayItem createItem(int i) {
		MKPoiInfo poi = pois.get(i);
		return new OverlayItem(poi.pt, poi.name, poi.address);
	}

	@Override
	public int size() {
		return pois.size();
	}

	@Override
	protected boolean onTap(int i) {
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}
}
