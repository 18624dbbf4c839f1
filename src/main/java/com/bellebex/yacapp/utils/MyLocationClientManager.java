/*
 * Turns device positions into addresses. The constructor configures a Baidu LocationClient for GPS
 * with address data and attaches a listener. Each location fix that arrives is sent to a
 * reverse-geocode request, whose result goes to the OnGetGeoCoderResultListener given to the
 * constructor. No positions arrive until the caller starts the client obtained from
 * getLocationClient.
 */
package com.bellebex.yacapp.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;

/**
 * 定位管理: 每次定位结果做反地理编码, 结果交给传入的listener; 由调用者start()
 */
public class MyLocationClientManager {

	private LocationClient mLocationClient;
	private OnGetGeoCoderResultListener mListener;

	public MyLocationClientManager(Context context, OnGetGeoCoderResultListener listener) {
		mListener = listener;
		// 申请一个LocationClient实例
		mLocationClient = new LocationClient(context);
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// Options must be set before the caller starts the client for them to apply to the first
		// fix.
		mLocationClient.setLocOption(option);
	}

	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	/**
	 * 定位回调: 根据地理坐标点获取地址信息
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, so the listener gets no callback for it.
			if (location == null)
				return;
			// A fresh GeoCoder is made for every fix; its result comes back asynchronously through
			// the reverse-geocode callback of mListener, using the coordinate type set in the
			// constructor.
			GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(mListener);
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(
					new LatLng(location.getLatitude(), location.getLongitude())));
		}
	}
}
