/*
 * Shows ATM points of interest on the Baidu map and opens the ATM popup view held by MainActivity
 * when one is tapped. setData keeps the list in a static field before passing it to PoiOverlay,
 * and onTap reads that list by the tapped index, so setData must run before any tap. A tap either
 * closes an open popup or fills it with the ATM's name, address and distance, then centres the map
 * on the ATM and anchors the popup there.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.PoiOverlay;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 此类用于显示区域内所有ATM点,并响应点击ATM点后弹出泡泡事件
 */
public class AtmPoiOverlay  extends PoiOverlay {
	
    /**
     * Static, so every instance shares the list from the last setData call; indices match the
     * overlay's items because the same list also goes to super.setData.
     */
    static ArrayList<MKPoiInfo> info;
    /**
     * Static point of the ATM whose popup was opened most recently, set on each tap that opens it.
     */
    static GeoPoint endpt;
	Activity mActivity;
	MapView mMapView;

	public AtmPoiOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
		mActivity = activity;
    	mMapView = mapView;
	}
	
	@Override
	protected OverlayItem createItem(int i) {	
		return super.createItem(i);
	}

	@Override
	public MKPoiInfo getPoi(int i) {
		return super.getPoi(i);
	}
	
	@Override
	protected boolean onTap(int i) {
		// A tap while the popup is visible only hides it, even on a different ATM, so opening that
		// ATM takes a second tap.
		if (MainActivity.mAtmPopView != null && MainActivity.mAtmPopView.isShown()) {
			MainActivity.mAtmPopView.setVisibility(View.GONE);
		} else {
			MKPoiInfo result = info.get(i);				
			endpt = result.pt;
			
			TextView name = (TextView) MainActivity.mAtmPopView.findViewById(R.id.name);	
			name.setText(result.name);
						
			TextView address = (TextView) MainActivity.mAtmPopView.findViewById(R.id.address);	
			address.setText(result.address);
					
			TextView distance = (TextView) MainActivity.mAtmPopView.findViewById(R.id.distance);
			GeoPoint endPoint = result.pt;	
			MainActivity mainActivity = new MainActivity(); 
			GeoPoint startPoint = mainActivity.getMyLocationGeoPoint();		
			distance.setText("距离" + getDistance(endPoint.getLatitudeE6(), endPoint.getLongitudeE6(),
					startPoint.getLatitudeE6(), startPoint.getLongitudeE6()) + "公里");	
			
			mMapView.getController().animateTo(result.pt);
	    	mMapView.updateViewLayout(MainActivity.mAtmPopView, 
	    			new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
	    					MapView.LayoutParams.WRAP_CONTENT,result.pt, 17));
			MainActivity.mAtmPopView.setVisibility(View.VISIBLE);
		}
		
		return true;
	}
	
	/*   
    * 求两个点的距离  
    */
    public String getDistance(double fromLat, double fromLon, double toLat,double toLon) { 
        float[] results = new float[3];        
        // Inputs are microdegrees (degrees times 1e6), so each is divided back to degrees;
        // results[0] holds metres, shown as kilometres with one decimal, e.g. 1234 m gives "1.2"
        // and 300 m gives "0.3".
        Location.distanceBetween(fromLat/1e6, fromLon/1e6, toLat/1e6, toLon/1e6, results);  
        DecimalFormat df=new DecimalFormat("#0.0");
        String distance = df.format(results[0]/1000);
        return distance;        
    }  

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public void setData(ArrayList<MKPoiInfo> poiInfo) {
		info = poiInfo;
		super.setData(poiInfo);
	}

	@Override
	public boolean onKeyDown(int arg0, KeyEvent arg1, MapView arg2) {
		return super.onKeyDown(arg0, arg1, arg2);
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return super.onTap(geoPoint, mapView);
    }

}
