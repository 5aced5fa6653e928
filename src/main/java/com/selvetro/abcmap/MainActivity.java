/*
 * Shows the map screen. On create it places the two hidden popups, takes the last GPS fix as the
 * user's position (falling back to a fixed start point) and centres the map there. It then fetches
 * the branch list on a background thread and searches for ATMs within 5000 m of that position. The
 * branch JSON comes back to the main thread through a Handler, which adds a branch overlay or
 * shows a network error dialog. A location listener keeps updating the position in a static field
 * until onDestroy.
 */
package com.selvetro.abcmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：地图上显示网点和我的位置附近的ATM
 */
public class MainActivity extends Activity {

	// 网点和ATM的弹出泡泡
	public static View mBankPopView = null;
	/**
	 * The popups are static so other classes reach them through the class. Each onCreate replaces
	 * both, so they point at the popups of the last activity created.
	 */
	public static View mAtmPopView = null;

	// 地图初始中心，尚未定位时作为我的位置
	private static final GeoPoint START_POINT = new GeoPoint(30592800, 114305500);
	// 搜索ATM的半径（米）
	private static final int ATM_RADIUS = 5000;
	/**
	 * Static, so it is shared by every instance and outlives the activity. It stays null until the
	 * first non-null fix arrives.
	 */
	private static GeoPoint myLocation = null;

	private MapView mMapView = null;
	private LocationManager mLocationManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		mMapView = (MapView) findViewById(R.id.bmapsView);

		// 泡泡初始隐藏
		mBankPopView = getLayoutInflater().inflate(R.layout.bankpopview, null);
		mAtmPopView = getLayoutInflater().inflate(R.layout.atmpopview, null);
		// Both popups are added to the map once here and start hidden; tapping a marker is what
		// later shows and fills them.
		for (View popView : new View[] { mBankPopView, mAtmPopView }) {
			mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, 17));
			popView.setVisibility(View.GONE);
		}
		mBankPopView.findViewById(R.id.reserve).setOnClickListener(btn_listener_Reserve);

		// 右上角菜单
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MainTopRightDialog.class));
			}
		});

		// 定位：先取最近一次位置，之后随位置更新
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The fix is taken before animateTo and the ATM search so both use it; with no fix they
		// use START_POINT.
		setMyLocation(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		// Zero minimum time and distance ask for every update; the listener is removed in
		// onDestroy.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		mMapView.getController().animateTo(getMyLocationGeoPoint());

		getBranches();

		// 搜索我的位置附近的ATM
		new MKSearch(new MKSearchListener() {
			// Adds one ATM overlay for the search result. The search is issued once, around the
			// position known during onCreate, and does not go through the branch service.
			public void onGetPoiResult(MKPoiResult result) {
				AtmPoiOverlay atmOverlay = new AtmPoiOverlay(MainActivity.this, mMapView);
				atmOverlay.setData(result.getAllPoi());
				mMapView.getOverlays().add(atmOverlay);
			}
		}).poiSearchNearBy("ATM", getMyLocationGeoPoint(), ATM_RADIUS);
	}

	@Override
	protected void onDestroy() {
		// Without this the location manager would keep calling the listener after the activity is
		// gone.
		mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	/**
	 * 我的位置：最近一次定位，尚未定位时为地图初始中心
	 */
	public GeoPoint getMyLocationGeoPoint() {
		// Before any fix this returns START_POINT, which is 30592800, 114305500 in millionths of a
		// degree.
		return myLocation != null ? myLocation : START_POINT;
	}

	private static void setMyLocation(Location location) {
		if (location != null) {
			// Degrees are scaled to millionths and truncated to int, so 30.6 becomes 30600000. A
			// null location leaves the previous value in place.
			myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
		}
	}

	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			setMyLocation(location);
		}
	};

	/* 开启线程取网点列表 */
	private void getBranches() {
		final String url_get = HttpUtil.getServerUrl() + "service=nodeQuery";
		// The request runs off the main thread. Its result, either the JSON text or the error
		// text, is handed to uiCallback.
		new Thread() {
			@Override
			public void run() {
				Message message = uiCallback.obtainMessage();
				message.obj = HttpUtil.queryStringForGet(url_get);
				message.sendToTarget();
			}
		}.start();
	}

	/* 网点列表取回后在地图上显示网点 */
	private Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, since the Handler was created there along with the
			// activity, so adding the overlay and showing the dialog are allowed.
			List<BranchInfo> lstBranchInfo = new ArrayList<BranchInfo>();
			try {
				// The error text from HttpUtil is not a JSON array, so a failed request lands in
				// the catch below. So does any node missing one of the eight keys, which discards
				// the whole list.
				JSONArray nodes = new JSONArray((String) msg.obj);
				for (int i = 0; i < nodes.length(); i++) {
					JSONObject node = nodes.getJSONObject(i);
					lstBranchInfo.add(new BranchInfo(node.getString("node_id"), node.getString("node_name"),
							node.getString("latitude"), node.getString("longitude"), node.getString("node_addr"),
							node.getString("phone_no"), node.getString("node_type"), node.getString("waitingAmount")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				new AlertDialog.Builder(MainActivity.this)
						.setIcon(0)
						.setTitle("网络异常")
						.setPositiveButton("确定", null)
						.setMessage("确认网络正常连接！")
						.create().show();
				// Returning here leaves the map without a branch overlay.
				return;
			}
			mMapView.getOverlays().add(new BankPoiOverlay(getResources().getDrawable(R.drawable.location_blue),
					MainActivity.this, mMapView, lstBranchInfo));
		}
	};

	/* 泡泡中的预约按钮：打开网点详情 */
	private View.OnClickListener btn_listener_Reserve = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the texts the popup currently shows, so a tap must have filled the popup
			// first. Distance keeps the displayed text, e.g. "距离0.9公里".
			Intent intent = new Intent(MainActivity.this, BranchDetailActivity.class);
			intent.putExtra("name", popText(R.id.name));
			intent.putExtra("address", popText(R.id.address));
			intent.putExtra("phoneNum", popText(R.id.phoneNum));
			intent.putExtra("waitNum", popText(R.id.waitNum));
			intent.putExtra("ABISCode", popText(R.id.ABISCode));
			intent.putExtra("Distance", popText(R.id.distance));
			startActivity(intent);
		}
	};

	private String popText(int id) {
		// Reads from the static branch popup, which holds the branch tapped last.
		return ((TextView) mBankPopView.findViewById(id)).getText().toString();
	}
}
