// Stand-in for the Baidu location SDK options: kept, but they change nothing in the stand-in.
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mAddrType;
	String mCoorType;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}
}
