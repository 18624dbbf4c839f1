/*
 * Lets the user choose an address and hands it back to the caller as a "location" extra with
 * RESULT_OK, then finishes. With an empty search field it lists the logged-in user's saved
 * addresses, fetched from "/addresses.json" and delivered through mHandler. Typing runs a Baidu
 * POI city search whose results refill the same list. Tapping the current-location row starts
 * Baidu location, reverse-geocodes the fix and returns the place found. Tapping a row and a
 * successful reverse geocode both end in setActivityResult, and onDestroy stops or destroys each
 * Baidu client that was created.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.MySearchLocationAdapter;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationActivity extends BaseActivity implements ICounts,
		View.OnClickListener {
	/**
	 * Message code passed to Utils.get so the handler routes the address reply to
	 * parserAddressesJson; it must stay distinct from 98 and 99, which the handler treats as
	 * failures.
	 */
	private static final int GET_ADDRESSES_WHAT = 1;
	private ImageView back_img;
	private ImageView edclose_img;
	private EditText location_ed;
	private RelativeLayout current_rl;
	private TextView current_location_tv;
	private ListView mylocation_listview;
	private TextView empty1_view;
	private TextView mylocation_tv;
	/**
	 * Backing list shown by the adapter: parserAddressesJson replaces the whole field with a newly
	 * parsed list, while the POI callback clears and refills it in place.
	 */
	private List<Location> myLocations;
	private MySearchLocationAdapter mySearchLocationAdapter;
	private Gson mGson;
	private AsyncHttpClient mClient;
	private PoiSearch mPoiSearch;
	// 百度地图相关参数
	private LocationClient mLocationClient;
	private GeoCoder mGeoCoder;
	private SuggestionSearch mSuggestionSearch;// 模糊查询

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		mClient = new AsyncHttpClient();
		setContentView(R.layout.activity_location);
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without a login there is no user_id to query, so the list is emptied and the empty view
		// shows instead of any rows.
		if (!Utils2.isLogin()) {
			mySearchLocationAdapter.updateData(new ArrayList<Location>());
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The reply comes back on mHandler tagged GET_ADDRESSES_WHAT.
		map.put("user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/addresses.json", map, mHandler,
				GET_ADDRESSES_WHAT, true);
	}

	private void initView() {
		back_img = (ImageView) findViewById(R.id.back_img);
		edclose_img = (ImageView) findViewById(R.id.edclose_img);
		location_ed = (EditText) findViewById(R.id.location_ed);
		current_rl = (RelativeLayout) findViewById(R.id.current_rl);
		current_location_tv = (TextView) findViewById(R.id.current_location_tv);
		mylocation_listview = (ListView) findViewById(R.id.mylocation_listview);
		empty1_view = (TextView) findViewById(R.id.empty1_view);
		mylocation_tv = (TextView) findViewById(R.id.mylocation_tv);

		back_img.setOnClickListener(this);
		edclose_img.setOnClickListener(this);
		current_rl.setOnClickListener(this);

		myLocations = new ArrayList<Location>();
		mySearchLocationAdapter = new MySearchLocationAdapter(this, myLocations);
		mylocation_listview.setAdapter(mySearchLocationAdapter);
		// The empty view takes the list's place whenever the adapter holds no rows, e.g. before
		// the address reply arrives or after a failed search.
		mylocation_listview.setEmptyView(empty1_view);

		// 百度地图poi检索
		mPoiSearch = PoiSearch.newInstance();
		// 设置查询监听
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		// Built once and reused: each keystroke only sets a new keyword on it, so the city "北京"
		// and the page size of 40 stay the same for every search.
		final PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
		citySearchOption.city("北京");
		citySearchOption.pageCapacity(40);

		// 模糊查询
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		location_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change, including each single character typed, starts a new POI
				// search, while clearing the field reloads the saved addresses; the two reply
				// handlers check the field before showing anything, because replies can arrive out
				// of turn.
				if (!TextUtils.isEmpty(s)) {
					edclose_img.setVisibility(View.VISIBLE);
					mylocation_tv.setVisibility(View.GONE);
					// 调用提供的poi检索方法
					// 查询百度服务端地址
					String key = location_ed.getText().toString().trim();
					mPoiSearch.searchInCity(citySearchOption.keyword(key));
				} else {
					edclose_img.setVisibility(View.GONE);
					mylocation_tv.setVisibility(View.VISIBLE);
					initData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mylocation_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's Location goes straight back to the caller; rows from a POI
						// search carry that POI's coordinates.
						Location location = mySearchLocationAdapter
								.getItem(position);
						setActivityResult(location);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.edclose_img:
			// Clearing the text fires onTextChanged with empty text, which hides this icon, shows
			// the saved-address heading and reloads the saved addresses.
			location_ed.setText("");
			break;
		case R.id.current_rl:
			getCurrentLocation();
			break;
		}
	}

	private void getCurrentLocation() {
		// This text stays until a successful reverse geocode replaces it with the found name; a
		// failed one leaves it and only shows a toast.
		current_location_tv.setText("正在定位中...");
		initLocation();
	}

	/**
	 * 百度地图定位服务
	 */
	private void initLocation() {
		// A client of an earlier tap is stopped before the new one starts.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(LocationActivity.this);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mLocationClient.setLocOption(option);
		// Fixes arrive on MyLocationListenner; the client is stopped when a later tap replaces it
		// or in onDestroy.
		mLocationClient.start();
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Each non-null fix starts a fresh reverse geocode, so several fixes can each replace the
		 * geocoder; a null fix is ignored and the progress text remains.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null) {
				// 创建地理坐标编码，根据地理坐标点获取地址信息
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				geoLocation(latLng);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * 根据地理坐标点获取地址信息poi
	 * 
	 * @param latLng
	 */
	private void geoLocation(LatLng latLng) {
		// 创建地理坐标编码，根据地理坐标点获取地址信息
		// The geocoder of an earlier fix is destroyed before the new one is made.
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		mGeoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On a null or failed result only a toast is shown and the activity stays open for
				// another try.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(LocationActivity.this, "抱歉，未能找到结果",
							Toast.LENGTH_LONG).show();
				} else {
					Location location = new Location();
					List<PoiInfo> poiInfos = result.getPoiList();
					// Prefers the first nearby POI that has coordinates, which gives a place name;
					// otherwise the formatted address fills both name and address, and the
					// geocoded point supplies the coordinates.
					if (null != poiInfos && poiInfos.size() > 0
							&& null != poiInfos.get(0).location) {
						PoiInfo info = poiInfos.get(0);
						location.name = info.name;
						location.address = info.address;
						location.longitude = info.location.longitude;
						location.latitude = info.location.latitude;
					} else {
						location.name = result.getAddress();
						location.address = result.getAddress();
						location.longitude = result.getLocation().longitude;
						location.latitude = result.getLocation().latitude;
					}

					current_location_tv.setText("位置：" + location.name);
					// Returning finishes the activity, so the label update is visible only
					// briefly.
					setActivityResult(location);
				}
			}

			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				}
			}
		};
		mGeoCoder.setOnGetGeoCodeResultListener(listener);
		// The request runs asynchronously; its answer arrives in onGetReverseGeoCodeResult above.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/**
	 * 把结果返回给调用方
	 * 
	 * @param location
	 */
	private void setActivityResult(Location location) {
		// LocationModificationActivity reads this extra back with
		// getSerializableExtra("location"), so the key and the Location type must match on both
		// sides.
		Intent intent = new Intent();
		intent.putExtra("location", location);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Handler for network
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is taken as the response body string for every message code, including the
			// failure codes.
			String content = (String) msg.obj;
			switch (msg.what) {
			case 98:// json解析错误
			case 99:
				handlePARSERJSON_NET_FAILURE(content);
				break;
			case GET_ADDRESSES_WHAT:
				parserAddressesJson(content);// 我的地址
				break;
			}
		}
	};

	/**
	 * 解析json数据的方法
	 * 
	 * @param content
	 */
	private void parserAddressesJson(String content) {
		Type listType = new TypeToken<List<Location>>() {
		}.getType();
		// The parsed list replaces the field, so later search callbacks clear and refill this new
		// list. An empty list replaces the adapter's rows too, so the empty view shows this text.
		// A reply that arrives once the user has typed again is left unshown.
		if (!TextUtils.isEmpty(location_ed.getText())) {
			return;
		}
		// Gson turns an empty content string into null; a reply of "[]" gives an empty list and
		// takes the else branch below.
		myLocations = mGson.fromJson(content, listType);
		if (myLocations != null && myLocations.size() > 0) {
			mySearchLocationAdapter.updateData(myLocations);
		} else {
			// Both branches hand the list to the adapter; this one also sets the empty view's text
			// to the no-address string, and that text stays for every later empty state.
			mySearchLocationAdapter.updateData(myLocations);
			empty1_view.setText(getString(R.string.no_address_str));
		}
	}

	// 百度地图poi搜索监听
	OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			// A reply that arrives once the field has been cleared is left unshown.
			if (TextUtils.isEmpty(location_ed.getText())) {
				return;
			}
			// 获取POI检索结果
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(LocationActivity.this, "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
				myLocations.clear();
				mySearchLocationAdapter.updateData(myLocations);
			} else {
				// 显示POI检索到的地址
				myLocations.clear();
				List<PoiInfo> poiInfos = result.getAllPoi();
				// Entries without coordinates are dropped, so every row returned carries a
				// latitude and longitude; e.g. 40 results with 3 lacking a location give 37 rows.
				for (PoiInfo info : poiInfos) {
					if (null != info && null != info.location) {
						Location location = new Location();
						location.name = info.name;
						location.address = info.address;
						location.longitude = info.location.longitude;
						location.latitude = info.location.latitude;
						myLocations.add(location);
					}
				}
				mySearchLocationAdapter.updateData(myLocations);
			}
		}

		// POI详情检索回调，此处不使用
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	// 模糊查询检索
	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		public void onGetSuggestionResult(SuggestionResult res) {
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			myLocations.clear();
			List<SuggestionInfo> suggestionsInfos = res.getAllSuggestions();
			for (SuggestionInfo info : suggestionsInfos) {
				Location location = new Location();
				location.name = info.key;
				location.address = info.city + info.district;
				location.longitude = 0;
				location.latitude = 0;
				myLocations.add(location);
			}
			mySearchLocationAdapter.updateData(myLocations);
		}
	};

	/**
	 * mLocationClient and mGeoCoder exist only after a current-location tap, hence the null
	 * checks; each Baidu client is released here once the activity ends.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		if (null != mPoiSearch) {
			mPoiSearch.destroy();
		}
		if (null != mSuggestionSearch) {
			mSuggestionSearch.destroy();
		}
	}
}
