/* Stand-in for the map SDK (no registry serves it): gets a search's result. */
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result);
}
