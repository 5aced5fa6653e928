/*
 * Draws bank branches as map markers and opens the branch popup view held by MainActivity when one
 * is tapped. The constructor turns each BranchInfo into an OverlayItem in list order and keeps the
 * list in a static field, so the index that onTap receives points to both the marker and its
 * BranchInfo. A tap fills the popup with the branch's details and distance, centres the map on it,
 * and shows the queue count and reserve button only for branches of type "7".
 */
package com.selvetro.abcmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于显示网点信息并响应点击网点事件
 */
public class BankPoiOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> GeoPointList = new ArrayList<OverlayItem>();
	private Context mContext;
	/**
	 * Static and replaced by every new instance, so a tap on any instance reads the list of the
	 * most recently built overlay.
	 */
	static List<BranchInfo>  lstBranchInfo = null;
	/**
	 * Point of the branch opened most recently, built from the raw lat and lng strings without the
	 * coordinate conversion applied further down.
	 */
	static GeoPoint endpt;
	MapView mMapView;

	/**
	 * 构造方法
	 * 初始化lstBranchInfo和GeoPointList
	 * @param defaultMarker	默认标注
	 * @param context	上下文环境
	 * @param mapView	地图控件
	 * @param _lstBranchInfo 网点信息列表
	 */
	public BankPoiOverlay(Drawable defaultMarker, Context context,MapView mapView, List<BranchInfo> _lstBranchInfo) {
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		mMapView = mapView; 
    
		lstBranchInfo = _lstBranchInfo;		
		
		Drawable greenmarker = mContext.getResources().getDrawable(R.drawable.location_green);
		Drawable bluemarker = mContext.getResources().getDrawable(R.drawable.location_blue);
		for (BranchInfo branchInfo : _lstBranchInfo) {

			 // Coordinates are parsed from strings and scaled to truncated microdegrees, e.g. lat
			 // "39.915" becomes 39915000; a missing or non-numeric value throws here. The item's
			 // title is the ABISCode and its snippet the branch name.
			 OverlayItem myOverlayItem = new OverlayItem(new GeoPoint((int) (Double.parseDouble(branchInfo.lat) * 1e6),(int)(Double.parseDouble(branchInfo.lng) * 1e6)),branchInfo.ABISCode, branchInfo.name);
			 // Type is compared as text: "7" gets the green marker and any other value the blue
			 // one, so type must not be null.
			 if (branchInfo.type.equals("7")) {
				myOverlayItem.setMarker(greenmarker);
			 } else {
				myOverlayItem.setMarker(bluemarker);
			 }
	 
	         GeoPointList.add(myOverlayItem);
	  }
		
		// Called once every item is in GeoPointList, so the overlay reads the complete list
		// through size() and createItem().
		populate();
  }



	@Override
	protected OverlayItem createItem(int i) {
		return GeoPointList.get(i);
	}

	@Override
	public int size() {
		System.out.println("Size；"+ GeoPointList.size());
		return GeoPointList.size();	
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return super.draw(canvas, mapView, shadow, when);	
	}

	/**
	 * 响应点击网点事件
	 */
	@Override
	protected boolean onTap(int i) {
		// A tap while the popup is visible only hides it; the toast at the end of the method still
		// appears.
		if (MainActivity.mBankPopView != null && MainActivity.mBankPopView.isShown()) {
			MainActivity.mBankPopView.setVisibility(View.GONE);
		} else {
			BranchInfo result = lstBranchInfo.get(i);				
			endpt = new GeoPoint((int) (Double.parseDouble(result.lat) * 1e6),(int)(Double.parseDouble(result.lng) * 1e6));
			
			TextView name = (TextView) MainActivity.mBankPopView.findViewById(R.id.name);	
			name.setText(result.name);
						
			TextView address = (TextView) MainActivity.mBankPopView.findViewById(R.id.address);	
			address.setText(result.address);
			
			TextView phoneNum = (TextView) MainActivity.mBankPopView.findViewById(R.id.phoneNum);	
			phoneNum.setText(result.telephone);
			
			TextView waitNum = (TextView) MainActivity.mBankPopView.findViewById(R.id.waitNum);	
			waitNum.setText(result.waitnum);
			
			TextView ABISCode = (TextView) MainActivity.mBankPopView.findViewById(R.id.ABISCode);	
			ABISCode.setText(result.ABISCode);
			
			Button btn_reserve = (Button) MainActivity.mBankPopView.findViewById(R.id.reserve);
					
			TextView distance = (TextView) MainActivity.mBankPopView.findViewById(R.id.distance);
			//转成百度地图点
			GeoPoint startPoint = new GeoPoint((int) (Double.parseDouble(result.lat) * 1e6),(int)(Double.parseDouble(result.lng) * 1e6));
			// When either coordinate string contains "00", the point is converted from GCJ-02 to
			// Baidu coordinates, and the converted point is used for distance, centring and
			// anchoring.
			if(result.lat.contains("00") || result.lng.contains("00")){
				startPoint = CoordinateConvert.bundleDecode(CoordinateConvert.fromGcjToBaidu(startPoint));
			}
			MainActivity mainActivity = new MainActivity(); 
			GeoPoint endPoint = mainActivity.getMyLocationGeoPoint();
			distance.setText("距离" + getDistance(startPoint.getLatitudeE6(), startPoint.getLongitudeE6(),
					endPoint.getLatitudeE6(), endPoint.getLongitudeE6()) + "公里");
			
			//将当前网点移到屏幕中央
			mMapView.getController().animateTo(startPoint);
	    	mMapView.updateViewLayout(MainActivity.mBankPopView, 
	    			new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
	    					MapView.LayoutParams.WRAP_CONTENT,startPoint, 17));
			//类型为7的网点显示排队信息和预约按钮
	    	if(result.type.equals("7")){
	    		waitNum.setVisibility(View.VISIBLE);
	    		btn_reserve.setVisibility(View.VISIBLE);
	    	}else{
	    		// INVISIBLE rather than GONE, so these views keep their space in the popup for
	    		// other branch types.
	    		waitNum.setVisibility(View.INVISIBLE);
	    		btn_reserve.setVisibility(View.INVISIBLE);
	    	}
			MainActivity.mBankPopView.setVisibility(View.VISIBLE);
		}

		// Runs on every tap, whether the popup was opened or closed, showing the tapped item's
		// snippet, which is the branch name.
		Toast.makeText(mContext, GeoPointList.get(i).getSnippet(),Toast.LENGTH_SHORT).show();
	
	  return true;
	}
	
	//降两个位置经纬度点转成离两个位置之间的距离
    public String getDistance(double fromLat, double fromLon, double toLat,double toLon) { 
        float[] results = new float[3];        
        // Microdegrees are divided back to degrees; results[0] holds metres, turned into
        // kilometres with one decimal, e.g. 2500 m gives "2.5".
        Location.distanceBetween(fromLat/1e6, fromLon/1e6, toLat/1e6, toLon/1e6, results);  
        DecimalFormat df=new DecimalFormat("#0.0");
        String distance = df.format(results[0]/1000);
        return distance;        
    }  
}
