// Stand-in for the Baidu map search city POI answer.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

	List<PoiInfo> mPoiList;

	/** The matching places; null when none match (error RESULT_NOT_FOUND). */
	public List<PoiInfo> getAllPoi() {
		return mPoiList;
	}
}
