/*
 * Builds the home store screen, where a location lookup drives all network loading and every reply
 * comes back as a message to one handler, keyed by the what constants. onCreateView inflates and
 * wires the views, shows the progress dialog and starts the location client. Each reverse-geocoded
 * place, and each place picked in the address screen, goes through updataLocation, which requests
 * banners, recommendations, advertisements and the ware list. The ware list is parsed on a
 * background task; then the nearest adapted supplier is queried and, when one exists, its enabled
 * times cards are put in front of the list as an extra category. The scroll position fades the top
 * bar in, and a scheduled task advances the banner every five seconds until onDestroy shuts it
 * down.
 */
package com.bellebex.yacapp.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.BaoYangDetailsNewActivity;
import com.bellebex.yacapp.activities.CommodityActivity;
import com.bellebex.yacapp.activities.LocationActivity;
import com.bellebex.yacapp.activities.MyWebViewActivity;
import com.bellebex.yacapp.activities.ProductOthersServiceNewActivity;
import com.bellebex.yacapp.activities.SixServiceActivity;
import com.bellebex.yacapp.activities.TopicListActivity;
import com.bellebex.yacapp.adapter.BannerAdapter;
import com.bellebex.yacapp.adapter.MyHomeWareAdapter;
import com.bellebex.yacapp.domain.AdvertisementDomain;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.HomeWareList;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.RecommendProductDomain;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.TimeCardProduct;
import com.bellebex.yacapp.domain.WareDomain;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseFragment;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.MyLocationClientManager;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.BannerViewpagerCombinationView;
import com.bellebex.yacapp.views.CircleFlowIndicator;
import com.bellebex.yacapp.views.MyListView;
import com.bellebex.yacapp.views.MySwipeRefreshLayout;
import com.bellebex.yacapp.views.MyToast;
import com.bellebex.yacapp.views.MyViewFlow;
import com.bellebex.yacapp.views.ObservableScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 保养页
 */
public class ProductStoreFragment extends BaseFragment implements ICounts,
		OnClickListener {
	/**
	 * Message what codes for the network replies routed to mHandler. mHandler also handles 97, 98
	 * and 99 as local codes: this class sends 97 when a list is ready and 98 when parsing fails,
	 * and 99 is treated the same as 98.
	 */
	private static final int GET_PRODUCT_NETDATA_WHAT = 1;
	/**
	 * Request code for the address picker, passed to startActivityForResult and checked again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PICKADDRESS = 2;
	private static final int SUPPLIER_ADAPTION_WHAT = 4;
	private static final int TIMES_CARD_LIST_WHAT = 5;
	private static final int GET_CARS_WHAT = 6;
	private static final int GET_ADVERTISEMENT_WHAT = 7;
	private static final int GET_HOME_BANNERS_WHAT = 8;
	private static final int GET_GOOD_SUGGEST_WHAT = 9;

	// 服务列表
	private LinearLayout ll_keeper_pick;
	private LinearLayout ll_call_keeper_service;
	private LinearLayout ll_insurance_car;
	private LinearLayout ll_keeper_test;
	private LinearLayout ll_feature_service;
	private LinearLayout ll_verify_loss;
	private AsyncHttpClient mClient;
	private View parentView;
	// 定位地址
	private TextView address_tv;
	private ImageView car_brand_img;
	// 定位类
	private LocationClient mLocationClient;

	/**
	 * Current alpha of the top bar background, from 0 to 255. It is kept so that the fully opaque
	 * branch repaints the bar only once instead of on every scroll event.
	 */
	private int mTopBarAlpha;

	private MyHomeWareAdapter myHomeWareAdapter;
	/**
	 * Category list shown by the adapter. Each parse in parserNetDate replaces it as a whole, and
	 * the times-card category is inserted at index 0 or removed from it.
	 */
	private List<HomeWareList> mWarelist;
	// 定义一个listview显示控件
	private MyListView home_ware_linearlayout;
	// 最终定位结果
	private Location mLocation;
	private Gson mGson;
	// 下拉刷新控件
	private MySwipeRefreshLayout swiperefresh_layout;

	private List<RecommendProductDomain> mHomeBannerDomains;

	private List<View> mImageViews;

	private MyViewFlow mBannerView;
	private CircleFlowIndicator mBannerViewIndicator;

	/**
	 * Most recent supplier found near the location. An empty adaption reply does not clear it, so
	 * the previous value stays in place.
	 */
	private SupplierAdaption mSupplierAdaption;
	/**
	 * Extra category holding the times-card wares. It is created once and reused, so the same
	 * object can later be found in mWarelist and removed.
	 */
	private HomeWareList timesCardHomeWareList;
	private RelativeLayout advertisement_rl;
	private RelativeLayout location_rl;
	private PopupWindow advertisementPop;
	private List<AdvertisementDomain> advertisementDomains;
	private ImageLoader mImageLoader;
	private SharedPreferences mSp;
	private View product_view;
	private ObservableScrollView mScrollView;
	/**
	 * Last clamped scroll offset. A jump back to zero from above 50 plays the fade-out animation
	 * instead of a gradual alpha change.
	 */
	private float mLasty;
	private RelativeLayout main_top_rl;
	/**
	 * Pager inside the advertisement popup. It stays null until openAdvertisementPop builds the
	 * popup for the first time.
	 */
	private BannerViewpagerCombinationView banner_viewpager_combination_view;
	private List<View> advertisementViews;
	private LinearLayout good_suggest_ll;
	private ImageView recommend1_img, recommend2_img, recommend3_img;
	private List<RecommendProductDomain> mGoodSuggestDomains;
	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;

	/**
	 * banner 定时器滚屏
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * The location client is created before initData runs, because initData calls requestLocation
	 * on it and would fail on a null client. initView runs first so that every view exists before
	 * any reply can arrive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.activity_product_store,
				container, false);
		// These preferences store the raw cars reply and the time the advertisement popup last
		// opened by itself.
		mSp = mActivity.getSharedPreferences("yacapp_sp",
				Context.MODE_PRIVATE);
		mGson = new Gson();
		mInflater = inflater;
		mClient = new AsyncHttpClient();
		mImageLoader = ImageLoader.getInstance();
		mOptions = MyDisplayImageOptions
				.getDisplayImageOptions(R.drawable.default_loading_advertisement);

		initView(parentView);
		// The dialog is dismissed by whichever of the banner, list, times-card or failure messages
		// arrives first, or by a reverse geocode that finds no place.
		myProgressDialog.show();

		// 创建客户端定位类
		mLocationClient = new MyLocationClientManager(mActivity, listener)
				.getLocationClient();
		// 启动定位
		mLocationClient.start();
		initData();
		return parentView;

	}
	// 初始化view
	private void initView(View view) {
		// Looks up each view and wires it. All service tiles share onClick, which tells them apart
		// by view id.
		main_top_rl = (RelativeLayout) view.findViewById(R.id.main_top_rl);
		location_rl = (RelativeLayout) view.findViewById(R.id.location_rl);
		car_brand_img = (ImageView) view.findViewById(R.id.car_brand_img);
		address_tv = (TextView) view.findViewById(R.id.address_tv);
		advertisement_rl = (RelativeLayout) view
				.findViewById(R.id.advertisement_rl);
		swiperefresh_layout = (MySwipeRefreshLayout) view
				.findViewById(R.id.swiperefresh_layout);
		mBannerView = (MyViewFlow) view.findViewById(R.id.banner_view);
		mBannerViewIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.banner_view_indicator);
		// 保养服务
		ll_keeper_pick = (LinearLayout) view.findViewById(R.id.ll_keeper_pick);
		// 客服热线服务
		ll_call_keeper_service = (LinearLayout) view
				.findViewById(R.id.ll_call_keeper_service);
		// 车辆保险
		ll_insurance_car = (LinearLayout) view
				.findViewById(R.id.ll_insurance_car);
		// 专业检测
		ll_keeper_test = (LinearLayout) view.findViewById(R.id.ll_keeper_test);
		// 美容服务
		ll_feature_service = (LinearLayout) view
				.findViewById(R.id.ll_feature_service);
		// 鉴定定损
		ll_verify_loss = (LinearLayout) view.findViewById(R.id.ll_verify_loss);
		// 为您推荐
		good_suggest_ll = (LinearLayout) view.findViewById(R.id.good_suggest_ll);
		recommend1_img = (ImageView) view.findViewById(R.id.recommend1_img);
		recommend2_img = (ImageView) view.findViewById(R.id.recommend2_img);
		recommend3_img = (ImageView) view.findViewById(R.id.recommend3_img);
		
		product_view = view.findViewById(R.id.product_view);

		location_rl.setOnClickListener(this);
		advertisement_rl.setOnClickListener(this);
		// 保养服务
		ll_keeper_pick.setOnClickListener(this);
		// 客服热线服务
		ll_call_keeper_service.setOnClickListener(this);
		// 车辆保险
		ll_insurance_car.setOnClickListener(this);
		// 专业检测
		ll_keeper_test.setOnClickListener(this);
		// 美容服务
		ll_feature_service.setOnClickListener(this);
		//鉴定定损
		ll_verify_loss.setOnClickListener(this);

		// 定义listview显示控件
		home_ware_linearlayout = (MyListView) view
				.findViewById(R.id.home_ware_linearlayout);
		// The list is made non-focusable so that it does not take focus inside the scroll view.
		home_ware_linearlayout.setFocusable(false);
		mWarelist = new ArrayList<HomeWareList>();
		// The adapter starts with this empty list. Later lists reach it through updateData when
		// the 97 message arrives.
		myHomeWareAdapter = new MyHomeWareAdapter(mActivity, mWarelist);

		// Set up a listener, so that we get notified when the user swipes to
		// refresh the content.
		swiperefresh_layout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// The spinner started by a pull is stopped by the data replies or by the failure branches
		// of the geocode listener.
		swiperefresh_layout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 重新定位，定位成功后刷新数据
				initData();
			}
		});

		product_view.setOnClickListener(this);

		mScrollView = (ObservableScrollView) view
				.findViewById(R.id.product_store_scrollview);
		mScrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Overscroll can report negative offsets. Clamping them to zero keeps the computed
				// alpha from going negative.
				t = t < 0 ? 0 : t;
				// Half of the banner's bottom edge is the offset at which the bar becomes fully
				// opaque.
				int bvbottom = mBannerView.getBottom()/2;
				if(t < bvbottom){
					// Returning to the very top from beyond 50 plays a 500 ms fade-out that stays
					// applied after it ends. mLasty is reset so the next scroll starts from zero.
					if(t == 0 && mLasty > 50){
						Alfa fadeOut = new Alfa();
						fadeOut.setDuration(500);
						fadeOut.setFillAfter(true);
						product_view.startAnimation(fadeOut);
						mLasty = 0;
						return;
					}
					// Alpha ramps from 0 to 255 over the first half of the banner's height. For
					// example, a banner bottom of 600 gives bvbottom 300, so t = 150 yields 150 *
					// 255 / 300 = 127 after integer division. The t < bvbottom test also keeps a
					// zero bvbottom out of the division, because t is never negative here. A kept fade
					// is dropped first, as it would still hide the bar.
					product_view.clearAnimation();
					mTopBarAlpha = t * 255 /bvbottom;
					product_view.setBackgroundColor(Color.argb(mTopBarAlpha,4,185,106));
				}else{
					// Past the threshold the bar is painted fully opaque. The mTopBarAlpha check
					// skips repainting once it is already 255.
					if(mTopBarAlpha != 255){
						product_view.clearAnimation();
						product_view.setBackgroundColor(Color.argb(255,4,185,106));
						mTopBarAlpha = 255;
					}
				}
				mLasty = t;
			}
		});
		// Starts the five-second banner timer; onDestroy shuts it down through stopAd.
		startAd();
	}
	
	
	/**
	 * Only asks for a location. All loading continues from the reverse geocode result, which calls
	 * updataLocation.
	 */
	private void initData() {
		mLocationClient.requestLocation();
	}

	/**
	 * With no current car and a logged-in user, the car list is fetched; otherwise the known car's
	 * brand image is shown. onHiddenChanged repeats this check because showing or hiding a
	 * fragment does not call onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (App.mCurrentCar == null && Utils2.isLogin()) {
			getCarsData();
		} else if (App.mCurrentCar != null) {
			mImageLoader.displayImage(
					App.mCurrentCar.brand_img_url.raw_url, car_brand_img);
		}
	}

	// 判断fragment显示时调用的方法
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (App.mCurrentCar == null && Utils2.isLogin()) {
				getCarsData();
			} else if (App.mCurrentCar != null) {
				mImageLoader.displayImage(
						App.mCurrentCar.brand_img_url.raw_url, car_brand_img);
			}
		}
	}

	/* 获取汽车数据 */
	private void getCarsData() {
		// The only query parameter is the user id of App.mCarUser. GET_CARS_WHAT routes the reply
		// to parserCarsJson.
		Map<String, String> map = new HashMap<String, String>();
		map.put("car_user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(mActivity, mClient, "/cars.json", map, mHandler,
				GET_CARS_WHAT, true);
	}

	/* 解析汽车数据并显示 */
	private void parserCarsJson(String content) {
		// The raw reply is cached before parsing, even when it later yields no cars.
		mSp.edit().putString("cars_data_sp", content).commit();
		Type listType = new TypeToken<List<Car>>() {
		}.getType();
		List<Car> cars = mGson.fromJson(content, listType);
		if (cars != null && cars.size() > 0) {
			// The last car in the reply becomes the current car. With three cars, index 2 is
			// chosen.
			App.mCurrentCar = cars.get(cars.size() - 1);
			mImageLoader.displayImage(
					App.mCurrentCar.brand_img_url.raw_url, car_brand_img);
		} else if (cars != null && cars.size() == 0) {
			car_brand_img.setImageResource(R.drawable.car_brand_default);
			App.mCurrentCar = null;
		}
	}
	/*
	 * 加载轮播图、为您推荐和广告数据
	 */
	private void getBannerData() {
		// The three requests are independent, so banners, recommendations and advertisements may
		// arrive in any order. Each reply stops the refresh spinner on its own.
		Utils.get(mActivity, mClient, "/home/banners/enabled.json",
				new HashMap<String, String>(), mHandler, GET_HOME_BANNERS_WHAT, true, true);
		Utils.get(mActivity, mClient, "/home/good_suggest/enabled.json",
				new HashMap<String, String>(), mHandler, GET_GOOD_SUGGEST_WHAT, true, true);
		Utils.get(mActivity, mClient, "/advertisement/enable.json", new HashMap<String, String>(), mHandler, GET_ADVERTISEMENT_WHAT);
	}

	/*
	 * 保养列表
	 */
	private void getProductNetData() {
		Map<String, String> map = new HashMap<String, String>();
		if (mLocation != null) {
			map.put("latitude", String.valueOf(mLocation.latitude));
			map.put("longitude", String.valueOf(mLocation.longitude));
		}
		// The reply comes back as GET_PRODUCT_NETDATA_WHAT and is handed to a background task for
		// parsing.
		Utils.get(mActivity, mClient, "/store/home_ware_list.json", map, mHandler,
				GET_PRODUCT_NETDATA_WHAT, true,"v3","");
	}
	
	//广告轮播处理
	private void parserHomeBannerData(String content){
		Type listType = new TypeToken<List<RecommendProductDomain>>() {
		}.getType();
		mHomeBannerDomains = mGson.fromJson(content, listType);
		// A null parse keeps the banners already shown, and initViewPager ignores an empty list.
		if (mHomeBannerDomains != null) {
			initViewPager();
		}
	}
	
	/**
	 * Written by the selection listener on the main thread and by ScrollTask on the timer thread,
	 * each holding the lock on mBannerView.
	 */
	private int currentPosition;// 记录当前位置
	/**
	 * Runs on the looper of the thread that built the fragment. It moves the banner to
	 * currentPosition after each timer tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBannerView.setSelection(currentPosition);
		}
	};
	
	/**
	 * setCount gives the flow the real number of banners, while the position starts at 1000 times
	 * that count (4000 for 4 banners). The timer then keeps incrementing from that start.
	 */
	private void initViewPager() {
		if(mHomeBannerDomains.size() > 0){
			BannerAdapter adapter =  new BannerAdapter(mActivity, this,mHomeBannerDomains);
			mBannerView.setCount(mHomeBannerDomains.size());
			currentPosition = 1000 * mHomeBannerDomains.size();
			mBannerView.setAdapter(adapter, currentPosition);
			mBannerView.setFlowIndicator(mBannerViewIndicator);
			mBannerView
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							synchronized (mBannerView) {
								// A banner the user selects by hand becomes the base for the next
								// timer step.
								currentPosition = position;
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
	}
	/*点击广告的分析事件*/
	public void bannerOnclick(RecommendProductDomain domain){
		// Logs the banner's link_url as an analytics event, then handles the click the same way as
		// a recommendation.
		Map<String,String> map=new HashMap<String,String>();
		map.put("link_url",domain.link_url);
		MobclickAgent.onEvent(mActivity, "YAC_IC_BannerClicked",map);
		clickThreeModel(domain);
	}
	/*为您推荐初始化*/
	private void parserGoodSuggestData(String content){
		Type listType = new TypeToken<List<RecommendProductDomain>>() {
		}.getType();
		mGoodSuggestDomains = mGson.fromJson(content, listType);
		if (mGoodSuggestDomains != null && mGoodSuggestDomains.size() > 0) {
			good_suggest_ll.setVisibility(View.VISIBLE);
			initRecommendProductView();
		}else{
			good_suggest_ll.setVisibility(View.GONE);
		}
	}
	/*初始化推荐商品*/
	private void initRecommendProductView() {
		// Only the first three entries fill the three fixed image slots, and later entries are
		// ignored. Each listener captures its own final domain, so a click opens the entry shown
		// in that slot.
		for(int i=0;i<mGoodSuggestDomains.size();i++){
			final RecommendProductDomain domain  = mGoodSuggestDomains.get(i);
			if(i == 0){
				mImageLoader.displayImage(
						domain.title_img_view.raw_url, recommend1_img);
				recommend1_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickThreeModel(domain);
					}
				});
			}else if(i == 1){
				mImageLoader.displayImage(
						domain.title_img_view.raw_url, recommend2_img);
				recommend2_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickThreeModel(domain);
					}
				});
			}else if(i == 2){
				mImageLoader.displayImage(
						domain.title_img_view.raw_url, recommend3_img);
				recommend3_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickThreeModel(domain);
					}
				});
			}
		}
		
	}
	/*广告解析*/
	private void parserAdvertisementData(String content){
		Type listType = new TypeToken<List<AdvertisementDomain>>() {
		}.getType();
		advertisementDomains = new Gson().fromJson(content, listType);
		if(advertisementDomains != null && advertisementDomains.size() > 0){
			advertisement_rl.setVisibility(View.VISIBLE);
			// 每天只自动弹出一次广告
			if(!Utils2.judgeTimeisToday(mSp.getLong("active_tanchuang_time", 0))){
				// The current time is stored right after the automatic opening. Later replies on
				// the same day therefore only refresh the pager and do not pop it up again.
				openAdvertisementPop();
				mSp.edit().putLong("active_tanchuang_time", System.currentTimeMillis()).commit();
			}
			// When the popup already exists, its pager is refilled with the new ads. On first
			// build, openAdvertisementPop fills the pager itself.
			if(banner_viewpager_combination_view != null && advertisementPop != null){
				initAdvertisementViews();
			}
		}else{
			// INVISIBLE rather than GONE keeps the entry's space in the layout.
			advertisement_rl.setVisibility(View.INVISIBLE);
		}
	}

	/*初始化广告数据*/
	private void initAdvertisementViews() {
		// The view list is reused and cleared, so repeated calls still leave exactly one image per
		// advertisement.
		if(advertisementViews == null){
			advertisementViews = new ArrayList<View>();
		}else{
			advertisementViews.clear();
		}
		for(int i=0;i<advertisementDomains.size();i++){
			final AdvertisementDomain domain  = advertisementDomains.get(i);
			ImageView imageView = (ImageView) mInflater.inflate(R.layout.item_imageview_fitxy,null);
			mImageLoader.displayImage(
					domain.bg_img_view.original_url, imageView, mOptions);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMyWebViewActivity(domain.link_href);
				}
			});
			advertisementViews.add(imageView);
		}
		banner_viewpager_combination_view.updateViewpagerViews(advertisementViews);
	}

	/*跳转到h5*/
	private void openMyWebViewActivity(String url) {
		// An empty link opens nothing.
		if (!url.equals("")) {
			Intent intent = new Intent(mActivity, MyWebViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", url);
			intent.putExtra("title", getString(R.string.product_activity_str));
			intent.putExtra("location", mLocation);
			startActivity(intent);
		}
	}

	/* 点击事件 */
	@Override
	public void onClick(View v) {
		// The location and advertisement entries work without a location. The service tiles need
		// one; without it a toast is shown and a new location is requested instead.
		switch (v.getId()) {
		// 地址选择
		case R.id.location_rl:
			changAddressLocation();
			break;
		case R.id.advertisement_rl:
			openAdvertisementPop();
			break;
			
		default:
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if(v.getId() == R.id.ll_emergency_rescue){
				intent.setClass(mActivity, SixServiceActivity.class);
				intent.putExtra("fromcode", 16);
				startActivity(intent);
			}else{
				if (mLocation == null) {
					MyToast.makeText(
							mActivity,
							R.color.pay_color,
							getString(R.string.no_location_str),
							1000L).show();
					mLocationClient.requestLocation();
					break;
				} else{
					switch (v.getId()) {
					// 美容服务
					case R.id.ll_feature_service:
						// Each tile sends its own fromcode value and the current location to the
						// activity it opens.
						intent.setClass(mActivity,
								ProductOthersServiceNewActivity.class);
						intent.putExtra("fromcode", 22);
						if (mLocation != null) {
							intent.putExtra("location", mLocation);
						}
						startActivity(intent);
						MobclickAgent.onEvent(mActivity, "YAC_IC_MeirongClicked");
						break;
					// 保养
					case R.id.ll_keeper_pick:
						intent.setClass(mActivity,
								BaoYangDetailsNewActivity.class);
						intent.putExtra("fromcode", 11);
						if (mLocation != null) {
							intent.putExtra("location", mLocation);
						}
						startActivity(intent);
						MobclickAgent.onEvent(mActivity, "YAC_IC_BaoyangClicked");
						break;
					// 客服热线服务
					case R.id.ll_call_keeper_service:
						// Dials the hotline through Utils2.phoneCall and logs an analytics event.
						Utils2.phoneCall(mActivity, "4000000000");
						MobclickAgent.onEvent(mActivity, "YAC_IC_GuanjiaClicked");
						break;
					// 车辆保险
					case R.id.ll_insurance_car:
						intent.setClass(mActivity,
								ProductOthersServiceNewActivity.class);
						intent.putExtra("fromcode", 13);
						if (mLocation != null) {
							intent.putExtra("location", mLocation);
						}
						startActivity(intent);
						MobclickAgent.onEvent(mActivity, "YAC_IC_BaoxianClicked");
						break;
					// 专业检测
					case R.id.ll_keeper_test:
						intent.setClass(mActivity,
								ProductOthersServiceNewActivity.class);
						intent.putExtra("fromcode", 24);
						if (mLocation != null) {
							intent.putExtra("location", mLocation);
						}
						startActivity(intent);
						break;
					// 鉴定定损
					case R.id.ll_verify_loss:
						intent.setClass(mActivity,
								ProductOthersServiceNewActivity.class);
						intent.putExtra("fromcode", 25);
						if (mLocation != null) {
							intent.putExtra("location", mLocation);
						}
						startActivity(intent);
						MobclickAgent.onEvent(mActivity, "YAC_IC_DingsunClicked");
						break;
					case R.id.ll_emergency_rescue:
						Intent intent1 = new Intent(mActivity, SixServiceActivity.class);
						intent1.putExtra("fromcode", 16);
						startActivity(intent1);
						break;

					}
				}
			}
			
			
			break;
		}
	}

	/*开启屏幕中间广告弹窗*/
	private void openAdvertisementPop() {
		// The popup and its pager are built only once. Later calls just show the same popup again.
		if(advertisementPop == null){
			advertisementPop = new PopupWindow(mActivity);
			View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_advertisement, null);
			advertisementPop.setWidth(LayoutParams.MATCH_PARENT);
			advertisementPop.setHeight(LayoutParams.MATCH_PARENT);
			// 选择旋转框以外的地方，取消旋转框
			advertisementPop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_a)));
			// A focusable, outside-touchable popup that has a background drawable is dismissed by
			// a touch outside it or by the back key.
			advertisementPop.setFocusable(true);
			advertisementPop.setOutsideTouchable(true);
			advertisementPop.setContentView(view);
			// 设置popwindow动画
			advertisementPop.setAnimationStyle(R.style.mypopup_anim);
			view.findViewById(R.id.advertisement_close_img).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (advertisementPop != null && advertisementPop.isShowing()) {
						advertisementPop.dismiss();
					}
				}
			});
			// Keeping this pager reference is what lets parserAdvertisementData refresh the ads
			// later.
			banner_viewpager_combination_view = (BannerViewpagerCombinationView) view.findViewById(R.id.banner_viewpager_combination_view);
			initAdvertisementViews();
		}
		advertisementPop.showAtLocation(parentView,Gravity.CENTER, 100, 100);
	}

	/*地图选择地址*/
	private void changAddressLocation() {
		// fromcode 1 is passed to the picker. Its result returns through onActivityResult under
		// REQUEST_CODE_PICKADDRESS.
		Intent intent = new Intent(mActivity, LocationActivity.class);
		intent.putExtra("fromcode", 1);
		startActivityForResult(intent, REQUEST_CODE_PICKADDRESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked place replaces the geocoded one and reloads all data through updataLocation. A
		// cancelled pick, or a result without a location extra, changes nothing.
		if (requestCode == REQUEST_CODE_PICKADDRESS
				&& resultCode == Activity.RESULT_OK) {
			Location location = (Location) data
					.getSerializableExtra("location");
			if (location != null) {
				mLocation = location;
				updataLocation();
			}
		}
	}

	/**
	 * Runs on the background task, so it only parses and then posts 97 (list ready) or 98
	 * (failure) to mHandler. It does not touch any views.
	 */
	private void parserNetDate(String content) {
		Type listType = new com.google.gson.reflect.TypeToken<List<HomeWareList>>() {
		}.getType();
		// The new list replaces the previous one. A times-card category added earlier is not in it
		// until parserTimesCardListData adds it again.
		mWarelist = new Gson().fromJson(content, listType);
		if (mWarelist != null) {
			mHandler.sendEmptyMessage(97);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	/* 异步任务返回数据请求 */
	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		// Only the parserNetDate task is handled; any other task name does no work and returns
		// null.
		if (taskName.equals("parserNetDate")) {
			parserNetDate((String) params[0]);
		}
		return null;
	}

	/**
	 * 异步任务完成后调用
	 * 
	 * @param taskId
	 * @param taskName
	 * @param params
	 * @param result
	 * 
	 */
	@Override
	public void onAsyncTaskEnd(String taskId, String taskName, Object[] params,
			Object result) {
		// The supplier lookup starts only after the list parse has finished, so the times-card
		// category always has a fresh list to join.
		if (taskName.equals("parserNetDate")) {
			checkNearBySupplier();
		}
	}

	/**
	 * Single dispatcher for all replies. For the network codes, msg.obj carries the response body
	 * as a String.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_PRODUCT_NETDATA_WHAT:
				swiperefresh_layout.setRefreshing(false);
				executeAsyncTask("parserNetDate", new String[] { content });
				break;
			case SUPPLIER_ADAPTION_WHAT:
				parserAdaptionData(content);
				break;
			case TIMES_CARD_LIST_WHAT:
				dismissDialog();
				parserTimesCardListData(content);
				break;
			case GET_CARS_WHAT:
				parserCarsJson(content);
				break;
			case GET_ADVERTISEMENT_WHAT:
				swiperefresh_layout.setRefreshing(false);
				parserAdvertisementData(content);
				break;
			case GET_HOME_BANNERS_WHAT:
				dismissDialog();
				swiperefresh_layout.setRefreshing(false);
				parserHomeBannerData(content);
				break;
			case GET_GOOD_SUGGEST_WHAT:
				swiperefresh_layout.setRefreshing(false);
				parserGoodSuggestData(content);
				break;
			// 商品列表已更新
			case 97:
				dismissDialog();
				// updateData hands the current list to the adapter, and setAdapter is called again
				// every time the list changes.
				myHomeWareAdapter.updateData(mWarelist);
				home_ware_linearlayout.setAdapter(myHomeWareAdapter);
				break;
			// 请求或解析失败
			case 98:
			case 99:
				swiperefresh_layout.setRefreshing(false);
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Expects mLocation to be set, which both callers do first. The adapter gets the new location
	 * before the banner and list requests start.
	 */
	private void updataLocation() {
		// 更新地址并刷新数据
		address_tv.setText(mLocation.name);
		myHomeWareAdapter.updateLocation(mLocation);
		getBannerData();
		getProductNetData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client and the banner timer are started in onCreateView and stopped here.
		mLocationClient.stop();
		stopAd();
	}

	/**
	 * Listener given to the location client manager. Only the reverse geocode callback does
	 * anything.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 详情见地址编码类的返回结果
				return;
			}
		}

		// 当经纬度转化为地址的时候调用此方法
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 未得到任何结果则提示, 不再等待数据
				Toast.makeText(mActivity, "抱歉，未能找到结果",
						Toast.LENGTH_LONG).show();
				dismissDialog();
				swiperefresh_layout.setRefreshing(false);
				return;
			}
			List<PoiInfo> infos = result.getPoiList();
			if (infos != null && infos.size() > 0) {
				// The first nearby point of interest becomes the location, with its name, address
				// and coordinates copied over.
				PoiInfo info = infos.get(0);
				mLocation = new Location();
				mLocation.name = info.name;
				mLocation.address = info.address;
				mLocation.latitude = info.location.latitude;
				mLocation.longitude = info.location.longitude;
				updataLocation();
				
			} else {
				// 没有地点时不请求数据, 不再等待
				dismissDialog();
				swiperefresh_layout.setRefreshing(false);
			}
		}

	};

	/**
	 * 查询定位附近适配的商户
	 * 
	 */
	private void checkNearBySupplier() {
		// Any exception while building or sending the request is only printed.
		try {
			if (mLocation != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("latitude", String.valueOf(mLocation.latitude));
				map.put("longitude", String.valueOf(mLocation.longitude));
				map.put("filter", "sitSort");
				Utils.get(mActivity, mClient, "/supplier/adaption.json",
						map, mHandler, SUPPLIER_ADAPTION_WHAT, true, true,
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 解析保养地址数据 */
	private void parserAdaptionData(String content) {
		Type listType = new TypeToken<List<SupplierAdaption>>() {
		}.getType();
		List<SupplierAdaption> supplierAdaptions = mGson.fromJson(content,
				listType);
		if (supplierAdaptions != null && supplierAdaptions.size() > 0) {
			mSupplierAdaption = supplierAdaptions.get(0);
		}

		// 判断保养商户是否存在
		if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
			// Requests the supplier's times cards, with the supplier id appended to the path.
			Utils.get(mActivity, mClient, "/supplier/times_card/list.json/"
					+ mSupplierAdaption.supplier_id, new HashMap(), mHandler,
					TIMES_CARD_LIST_WHAT, true, true, null);
		} else if (myProgressDialog != null && myProgressDialog.isShowing()) {
			// This branch runs only while the dialog is still showing. It clears the supplier,
			// closes the dialog and removes any times-card category.
			mSupplierAdaption = null;
			myProgressDialog.dismiss();
			clearTimesCardHomeWarelist();
		}
	}

	/* 解析保养套餐数据 */
	private void parserTimesCardListData(String content) {
		Type listType = new TypeToken<List<TimeCardProduct>>() {
		}.getType();
		List<TimeCardProduct> timeCardProducts = mGson.fromJson(content,
				listType);
		// Each reply rebuilds the category's wares from scratch and skips disabled cards.
		if (timeCardProducts != null && timeCardProducts.size() > 0) {
			if (timesCardHomeWareList == null) {
				timesCardHomeWareList = new HomeWareList();
				timesCardHomeWareList.ware_type_name = getString(R.string.times_card_category_str);
			}
			timesCardHomeWareList.ware_list = new ArrayList<WareDomain>();
			for (TimeCardProduct item : timeCardProducts) {
				if (!item.disabled) {
					WareDomain domain = new WareDomain();
					domain.ware_type_name = getString(R.string.times_card_category_str);
					domain.ware_name = item.times_card_product_name;
					// A card has a single total price, which is used as the minimum, maximum and
					// marked price.
					domain.ware_price_min = item.total_price;
					domain.ware_price_max = item.total_price;
					domain.ware_mark_price = item.total_price;
					domain.cover_img = item.cover_img;
					domain.timeCardProduct = item;
					// Each ware keeps the card it came from and the supplier that offers it.
					domain.supplierAdaption = mSupplierAdaption;
					timesCardHomeWareList.ware_list.add(domain);
				}
			}
			// The category goes to the front of the list and is added only once; later replies
			// just refill its wares.
			if (mWarelist != null && !mWarelist.contains(timesCardHomeWareList)) {
				mWarelist.add(0, timesCardHomeWareList);
			}
			// Message 97 rebinds the adapter so the changed list is shown.
			mHandler.sendEmptyMessage(97);
		} else {
			clearTimesCardHomeWarelist();
		}
	}

	/* 清空保养套餐 */
	private void clearTimesCardHomeWarelist() {
		// The category is removed only if it was added, and the list is rebound only in that case.
		if (timesCardHomeWareList != null
				&& mWarelist.contains(timesCardHomeWareList)) {
			mWarelist.remove(timesCardHomeWareList);
			mHandler.sendEmptyMessage(97);
		}
	}

	/*
	 * 广告图的滚屏效果
	 */
	public void startAd() {
		// One executor is created lazily per fragment. After stopAd shuts it down, the field stays
		// non-null in its shut-down state.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
		}
		// 延迟1秒后，每5秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	public void stopAd() {
		if (scheduledExecutorService != null) {
			if (!scheduledExecutorService.isShutdown()) {
				scheduledExecutorService.shutdown();
			}
		}
	}

	/**
	 * 滑动任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the timer thread. It increments the position under the same lock the
			// selection listener uses, and leaves the view change to handler on the main thread.
			synchronized (mBannerView) {
				currentPosition = (currentPosition + 1);
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Fades a view from opaque to transparent as the animation runs; at half the duration the
	 * alpha is 0.5.
	 */
	class Alfa extends Animation { 
        @Override 
        protected void applyTransformation(float interpolatedTime, Transformation t) { 
        	t.setAlpha(1f-interpolatedTime); 
        } 
    }
	/**
	 * 点击不同跳转
	 * @param domain
	 */
	private void clickThreeModel(RecommendProductDomain domain){
		// link_type chooses the target: h5_page opens a web view, ware opens the product,
		// topic_list opens the topic list, and none does nothing.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if ("h5_page".equals(domain.link_type)) {
			intent.setClass(mActivity, MyWebViewActivity.class);
			intent.putExtra("url", domain.link_url);
			intent.putExtra("title",
					mActivity.getString(R.string.product_activity_str));
			intent.putExtra("location", mLocation);
		} else if ("ware".equals(domain.link_type)) {
			// Only a ware link needs a location. Without one, a toast is shown, a new location is
			// requested and nothing opens.
			if (mLocation == null) {
				MyToast.makeText(
						mActivity,
						R.color.pay_color,
						mActivity.getString(R.string.no_location_str),
						1000L).show();
				mLocationClient.requestLocation();
				return;
			}
			intent.setClass(mActivity, CommodityActivity.class);
			intent.putExtra("ware_id", domain.link_id);
			intent.putExtra("location", mLocation);
		} else if ("topic_list".equals(domain.link_type)) {
			intent.setClass(mActivity, TopicListActivity.class);
			intent.putExtra("topic_id", domain.link_id);
			intent.putExtra("location", mLocation);
		} else if ("none".equals(domain.link_type)) {
			return;
		}
		mActivity.startActivity(intent);
	}
	
}
