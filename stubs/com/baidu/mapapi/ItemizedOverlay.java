/* Stand-in for the map SDK (no registry serves it): a layer of marked points. It draws nothing;
 * a tap on the map goes to the item nearest the tapped point. */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	// how near (degrees times 1e6) a tap must be to an item to hit it
	private static final int HIT_RANGE_E6 = 1000;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		marker.setBounds(-width / 2, -marker.getIntrinsicHeight(), width - width / 2, 0);
		return marker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Hits use a fixed range at any zoom here, whereas the SDK tests each marker's bounds on
	 * screen.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		int hit = -1;
		long best = HIT_RANGE_E6;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint p = items.get(i).getPoint();
			long d = Math.max(Math.abs((long) p.getLatitudeE6() - point.getLatitudeE6()),
					Math.abs((long) p.getLongitudeE6() - point.getLongitudeE6()));
			if (d <= best) {
				best = d;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
