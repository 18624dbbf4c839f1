// Stand-in for the Baidu map search POI search: city + keyword over the places table, answered on the main thread.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/** Places of the city ("北京" matches "北京市" too) whose name or address holds the keyword, in table order. */
	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (PoiInfo info : PlaceTable.all()) {
			if (list.size() >= option.mPageCapacity) {
				break;
			}
			boolean inCity = info.city.startsWith(option.mCity) || option.mCity.startsWith(info.city);
			if (inCity && (info.name.contains(option.mKeyword) || info.address.contains(option.mKeyword))) {
				list.add(info);
			}
		}
		final PoiResult result = new PoiResult();
		if (list.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.mPoiList = list;
		}
		mHandler.post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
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
