// Stand-in for the Baidu map search geocoder: reverse geocoding over the places table, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<PoiInfo> list = PlaceTable.nearest(option.mLocation);
		result.mLocation = option.mLocation;
		if (list.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			// Baidu's service answers with places near the point, but this stub lists the whole
			// places table, nearest first, and names the nearest however far away it is.
			result.mPoiList = list;
			result.mAddress = list.get(0).address;
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** Drops answers still on their way. */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
