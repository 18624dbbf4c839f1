// Stand-in for the Baidu location SDK fix: a point (bd09ll) and the nearest place's address.
package com.baidu.location;

public class BDLocation {

	double mLatitude;
	double mLongitude;
	String mAddrStr;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
