// Stand-in for the Baidu map search reverse-geocode answer: the places near the point, nearest first.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	List<PoiInfo> mPoiList;
	String mAddress;
	LatLng mLocation;

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}

	/** The nearest place's address. */
	public String getAddress() {
		return mAddress;
	}

	/** The point that was looked up. */
	public LatLng getLocation() {
		return mLocation;
	}
}
