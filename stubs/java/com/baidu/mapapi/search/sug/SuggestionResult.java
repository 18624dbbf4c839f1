// Stand-in for the Baidu map search suggestion answer: never sent (the app makes no suggestion request).
package com.baidu.mapapi.search.sug;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {

	List<SuggestionInfo> mSuggestions;

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}
}
