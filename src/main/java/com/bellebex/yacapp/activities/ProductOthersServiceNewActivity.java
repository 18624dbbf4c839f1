/*
 * Shows the detail page for one service kind chosen by the "fromcode" extra. It loads a matching
 * scene page into a WebView, fetches the service's products and a "keeper" pickup product, shows
 * the total price and comment count, and hands an order to PlaceOrderActivity. Each request
 * carries a what code that mHandler switches on to reach a parser. A successful product parse
 * posts 97 and a keeper parse calls invalidateView directly, so the price text is redrawn after
 * each response. The parsers fill mServiceProductsDomain and keeperServiceProduct, which the
 * price, product-id and order code read together with the shared App.mCurrentCar.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.EvaluateNewAdapter;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.Product4Create;
import com.bellebex.yacapp.domain.ServiceCommentList;
import com.bellebex.yacapp.domain.ServicePartDomain;
import com.bellebex.yacapp.domain.ServiceProduct;
import com.bellebex.yacapp.domain.ServiceProductsDomain;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.plugins.WebViews;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductOthersServiceNewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Handler what codes for the network responses; SELECT_ONE_CAR_WHAT is also reused as the
	 * request code when MyCarActivity is opened.
	 */
	private static final int GET_CARS_WHAT = 5;
	private static final int GET_COMMENT_LIST_WHAT = 3;
	private static final int GET_PRODUCTS_CODE = 1;
	private static final int SELECT_ONE_CAR_WHAT = 4;
	private static final int SERVICE_PRODUCTS_WHAT = 8;
	private LinearLayout back_ll;
	private WebView mWebView;
	private TextView actionbar_title_tv,product_price_bottom_tv;
	private TextView ware_name_tv;
	private TextView ware_price_tv;
	private ImageView ware_img;
	private TextView check_comment_tv,product_zero_price_bottom_tv,select_car_tv,repair_factory_address_tv,commodity_service_type;
	private EvaluateNewAdapter adapter;
	private RelativeLayout select_car_rl;
	private List<UserEvaluation> mList;
	private Button settle_accounts_btn;

	private int total_page;
	private Gson mGson;
	private RelativeLayout pick_car_tishi_rl;
	
	/**
	 * Required and optional products parsed from /products.json; null until the first response,
	 * and every reader checks for that.
	 */
	private ServiceProductsDomain mServiceProductsDomain;
	/**
	 * Last entry whose service_type is "keeper"; settleAccount refuses to build an order while
	 * this is null.
	 */
	private ServiceProduct keeperServiceProduct;

	private View parentView;
	/**
	 * Service kind from the intent, -1 when absent; it selects the title, image and scene page, is
	 * sent as service_type, and the value 13 leaves out the keeper fee.
	 */
	private int fromCode;
	private AsyncHttpClient mClient;

	private ImageButton close_img;
	/**
	 * Passed on to the order screen; an empty Location stands in when the intent carries none, so
	 * that extra is never null.
	 */
	private Location mLocation;

	/**
	 * Routes each network response and the internal codes 97 (products parsed), 98 and 99
	 * (failure) to their handlers on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Null for messages sent with sendEmptyMessage, such as 97 and the 98 posted by
			// parserProductsJson.
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_COMMENT_LIST_WHAT:
				// A load-more reply goes to the more-page parser; otherwise cur_page is set to 0,
				// which getProductComment turns back into page 1.
				if (mLoadMore) {
					parserCommentListMore(content);
				} else {
					cur_page = 0;
					parserCommentList(content);
				}
				break;
			case GET_CARS_WHAT:
				parserCarsJson(content);
				break;
			// 产品
			case GET_PRODUCTS_CODE:
				parserProductsJson(content);
				break;
			case SERVICE_PRODUCTS_WHAT:
				parserServiceProductJson(content);
				break;
			// Products parsed: close the progress dialog and redraw prices, which also requests
			// the comment count.
			case 97:
				dismissDialog();
				invalidateView();
				break;
			// Failure: content is the error text when one was attached, or null when the message
			// was sent empty.
			case 98:
			case 99:
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Base of the scene page address; initView appends the page number, and an unmatched fromCode
	 * leaves it without a suffix.
	 */
	String url="http://img.example/service_scene_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		mClient = new AsyncHttpClient();
		// With -1 no case in initView's switch matches, so no name, image or page suffix is set.
		fromCode = getIntent().getIntExtra("fromcode", -1);
		mLocation = (Location) getIntent().getSerializableExtra("location");
		if (mLocation == null) {
			mLocation = new Location();
		}
		parentView = LayoutInflater.from(this).inflate(
				R.layout.activity_commodity, null);
		setContentView(parentView);
		initView();
		// Both requests start together, so invalidateView can run before either the products or
		// the keeper fee has arrived.
		getNetData();
		getServiceProduct();
		registerBoradcastReceiver();
		// Must come after initView, because url only gets its page suffix there.
		initWebView();
		if (App.mCurrentCar != null
				&& App.mCurrentCar.licence != null) {
			select_car_tv.setText(App.mCurrentCar.licence
					.toString());
			pick_car_tishi_rl.setVisibility(View.GONE);
		} else {
			pick_car_tishi_rl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void getNetData() {
		// Resets paging so that the comment request after the reload asks for one item just to
		// learn the total, and total_size -1 keeps that parameter off the request.
		myProgressDialog.show();
		// Reloaded products ask for their comment count afresh, not as a load-more page.
		mLoadMore = false;
		mPageSize = 1;
		cur_page = 1;
		total_size = -1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("service_type", String.valueOf(fromCode));

		// The product list depends on the car model, which is why selecting a car calls this
		// method again.
		if (App.mCurrentCar != null) {
			map.put("car_model_type",
					String.valueOf(App.mCurrentCar.model_type));
		}
		Utils.get(this, mClient, "/products.json", map, mHandler,
				GET_PRODUCTS_CODE, true,true);
	}

	/**
	 * Asks for the "keeper" service products; the reply is handled by parserServiceProductJson.
	 */
	private void getServiceProduct() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", "keeper");
		Utils.get(this, mClient, "/service_products.json", map, mHandler,
				SERVICE_PRODUCTS_WHAT, true);
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		close_img = (ImageButton) findViewById(R.id.close_img);
		ware_img = (ImageView) findViewById(R.id.commodity_img);
		ware_name_tv = (TextView) findViewById(R.id.commodity_service_name);
		ware_price_tv = (TextView) findViewById(R.id.commodity_price);
		repair_factory_address_tv = (TextView) findViewById(R.id.commodity_shop_type);
		commodity_service_type = (TextView) findViewById(R.id.commodity_service_type);
		findViewById(R.id.shop_right_arrow_img).setVisibility(View.GONE);
		select_car_tv = (TextView) findViewById(R.id.commodity_car);
		select_car_rl = (RelativeLayout) findViewById(R.id.commodity_choose_car_rl);
		check_comment_tv = (TextView) findViewById(R.id.commodity_comments);
		product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv);
		product_zero_price_bottom_tv = (TextView) findViewById(R.id.product_zero_price_bottom_tv);
		settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
		pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl);
		pick_car_tishi_rl.setOnClickListener(this);
		findViewById(R.id.bottom_rl).setOnClickListener(null);
		settle_accounts_btn.setOnClickListener(this);
		check_comment_tv.setVisibility(View.VISIBLE);

		back_ll.setVisibility(View.VISIBLE);
		actionbar_title_tv.setText(getString(R.string.product_details_str));
		back_ll.setOnClickListener(this);
		close_img.setOnClickListener(this);
		if (App.mCurrentCar != null
				&& App.mCurrentCar.licence != null) {
			select_car_tv.setText(App.mCurrentCar.licence
					.toString());
		}
		select_car_rl.setOnClickListener(this);
		mList = new ArrayList<UserEvaluation>();
		// 场景页编号: 2美容,3续险,4管检,5定损
		switch (fromCode) {
		case 13:
			ware_name_tv.setText("保险续险");
			ware_img.setImageResource(R.drawable.baoxianxuxian_img);
			url=url+"3.html";
			break;
		case 22:
			ware_name_tv.setText("汽车美容");
			ware_img.setImageResource(R.drawable.qichemeirong_img);
			url=url+"2.html";
			break;
		case 24:
			ware_name_tv.setText("管家检测");
			ware_img.setImageResource(R.drawable.guanjiajiance_img);
			url=url+"4.html";
			break;
		case 25:
			ware_name_tv.setText("代办定损");
			ware_img.setImageResource(R.drawable.daibandingsun_img);
			url=url+"5.html";
			break;
		default:
			break;
		}
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.commodity_web);
		WebViews.defaultSettings(mWebView);
		// Disables the cache, so the scene page is fetched again each time it loads.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.loadUrl(url);
	}

	private void invalidateView() {
		// 服务价格总额
		double totalprice = getTotalPrice();
		double service_price = 0.00;
		// Kind 13 never shows a keeper fee, matching settleAccount, which leaves the keeper
		// product out of the order for that kind.
		if (keeperServiceProduct != null && fromCode != 13) {
			service_price = keeperServiceProduct.price;
		}
		// For example, a keeper price of 30.0 gives "管家接车(￥30.0)".
		commodity_service_type.setText("管家接车(￥"+service_price+")");
		// A zero total, including before any products are loaded, shows the zero-price string and
		// writes to the separate zero-price bottom view instead.
		if (totalprice != 0) {
			ware_price_tv.setText(getString(R.string.price_str,
					String.valueOf(totalprice)));
			product_price_bottom_tv.setText(getString(R.string.price_str,
					String.valueOf(totalprice)));
		} else {
			ware_price_tv.setText(getString(R.string.zero_price_str));
			product_zero_price_bottom_tv.setText(getString(R.string.zero_price_str));
		}
		repair_factory_address_tv.setText(getString(R.string.yac_store_str));
		// The comment count depends on the product ids, so it is requested only after the products
		// have been applied.
		getProductComment();
		
		}

	/**
	 * Each required product and each checked optional product adds price × unit_count +
	 * labour_price; for example, price 100, unit_count 2 and labour 20 add 220.
	 */
	protected double getTotalPrice() {
		double totalPrice = 0;
		StringBuffer buffer = new StringBuffer();
		// 必选
		if (mServiceProductsDomain != null
				&& mServiceProductsDomain.required_products != null) {
			for (ServiceProduct serviceProduct : mServiceProductsDomain.required_products) {
				totalPrice = serviceProduct.price * serviceProduct.unit_count + totalPrice + serviceProduct.labour_price;
			}
		}
		if (mServiceProductsDomain != null
				&& mServiceProductsDomain.optional_products != null) {
			for (ServicePartDomain mServicePartDomain : mServiceProductsDomain.optional_products) {
				for (ServiceProduct serviceProduct : mServicePartDomain.products) {
					// isChecked starts as the product's recommended flag, set in
					// parserProductsJson.
					if (serviceProduct.isChecked) {
						totalPrice = serviceProduct.price * serviceProduct.unit_count + totalPrice + serviceProduct.labour_price;
						buffer.append(serviceProduct.product_name).append(" ");
					}
				}
			}
		}
		return totalPrice;
	}

/**
 * Builds the comment page request from the paging fields; cur_page 0 is set to 1, and total_size
 * is sent only once it is known.
 */
private void getProductComment(){
	Map<String, String> map = new HashMap<String, String>();
	if(cur_page==0){
		cur_page=1;
	}
	map.put("page", cur_page + "");
	map.put("page_size", mPageSize + "");
	map.put("product_ids", getProductids());
	if (total_size != -1) {
		map.put("total_size", total_size + "");
	}
	Utils.get(this, mClient, "/order/service_comment/page_list.json", map, mHandler,
			GET_COMMENT_LIST_WHAT, true,true,null);
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		case R.id.settle_accounts_btn:// 结算
			// 检查是否登录，未登录则跳转登录界面
			if (!judgeOpenLoginActivity()) {
				settleAccount();
			}
			break;
		// 商品介绍
		case R.id.introduction_ll:
			openProductIntroduction();
			break;
		// 点击加载更多
		case R.id.load_more_text:
			loadMore();
			break;
		// 查看所有评论
		case R.id.commodity_comments:
			// This case is reachable only after parserCommentList finds comments and registers the
			// listener.
			Intent intent = new Intent(this, UserEvaluateActivity.class);
			intent.putExtra("product_ids", getProductids());
			startActivity(intent);
			break;
		case R.id.commodity_choose_car_rl:
		case R.id.pick_car_tishi_rl:
			// A user who is not logged in goes to VerifyActivity first; request code 88 leads to
			// checkUserHasCars in onActivityResult.
			if(Utils2.isLogin()){
				selectOneCar();
			}else{
				Intent intentn = new Intent(this, VerifyActivity.class);
				startActivityForResult(intentn,88);
			}
			
			break;
		default:
			break;
		}
	}

	private void openPickCarActivity() {
		Intent intent = new Intent(this, PickCarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 3);
	}

	private void openProductIntroduction() {
		Intent intent = new Intent(this, SixServiceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("fromcode", fromCode);
		intent.putExtra("flag", false);
		startActivity(intent);
	}

	/**
	 * Opens the car list with fromcode 4; the chosen car comes back through onActivityResult under
	 * SELECT_ONE_CAR_WHAT.
	 */
	private void selectOneCar() {
		 Intent intent = new Intent(this, MyCarActivity.class);
		 intent.putExtra("fromcode", 4);
		 startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
	}

	/**
	 * Needs a current car and a keeper product; otherwise it shows a toast, and a missing car also
	 * shakes the car row.
	 */
	private void settleAccount() {
		if (App.mCurrentCar == null) {
			MyToast.makeText(this, R.color.pay_color, "请先选择车辆", 1000).show();
			Utils2.startShakeAnim(this, select_car_rl);
		} else if (keeperServiceProduct == null) {
			MyToast.makeText(this, R.color.pay_color, "请选择服务方式", 1000).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("product_name", ware_name_tv.getText().toString());
			// Records an analytics event tagged with the shown product name.
			MobclickAgent.onEvent(this, "YAC_IC_PlaceOrderClicked", map);
			Order4Create order = new Order4Create();
			List<Product4Create> products = new ArrayList<Product4Create>();
			if (mServiceProductsDomain != null
					&& mServiceProductsDomain.required_products != null
					&& mServiceProductsDomain.required_products.size() > 0) {
				// Every required product is ordered, with no part_type.
				for (ServiceProduct sp : mServiceProductsDomain.required_products) {
					Product4Create create = new Product4Create();
					create.product_type = sp.product_type;
					create.unit_count = sp.unit_count;
					create.selection_mode = 1;
					products.add(create);
				}
			}
			if (mServiceProductsDomain != null
					&& mServiceProductsDomain.optional_products != null
					&& mServiceProductsDomain.optional_products.size() > 0) {
				// Only checked optional products are ordered, each carrying its group's part_type.
				for (ServicePartDomain mServicePartDomain : mServiceProductsDomain.optional_products) {
					for (ServiceProduct serProduct : mServicePartDomain.products) {
						if (serProduct.isChecked) {
							Product4Create product = new Product4Create();
							product.part_type = mServicePartDomain.part_type;
							product.product_type = serProduct.product_type;
							product.unit_count = serProduct.unit_count;
							product.selection_mode = 1;
							products.add(product);
						}
					}
				}
			}
			
			if (keeperServiceProduct != null && fromCode != 13) {
				Product4Create mKeeperProduct = new Product4Create();
				mKeeperProduct.product_type = keeperServiceProduct.product_type;
				mKeeperProduct.unit_count = keeperServiceProduct.unit_count;
				mKeeperProduct.selection_mode = 1;
				products.add(mKeeperProduct);
			}
			order.products = products;
			// The order is always sent as service_type "keeper", whatever fromCode is.
			order.service_type = "keeper";
			Intent intent = new Intent(this, PlaceOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("order4create", order);
			intent.putExtra("location", mLocation);
			intent.putExtra("service_type", "keeper");
			// A supplier entry with a fixed name and address is sent, since no supplier is chosen
			// on this screen.
			SupplierAdaption mSupplierAdaption = new SupplierAdaption();
			mSupplierAdaption.supplier_name = "示例客服分配";
			mSupplierAdaption.address = "下单后由客服分配具体服务商";
			intent.putExtra("supplier", mSupplierAdaption);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from login: look up the user's cars. Otherwise request 4 (car list) or 3
		// (PickCarActivity) means a car may have changed.
		if(requestCode==88&&resultCode==RESULT_OK){
			checkUserHasCars();
		}else
		//选择车辆
		if (requestCode == SELECT_ONE_CAR_WHAT || requestCode == 3) {
			// On success the car comes from the "car" extra; on any other result the static
			// MyCarActivity.newCar is used, and the method returns early when that is null.
			if (resultCode == RESULT_OK) {
				App.mCurrentCar = (Car) data
						.getSerializableExtra("car");
			} else {
				if (MyCarActivity.newCar == null) {
					return;
				}
				App.mCurrentCar = MyCarActivity.newCar;
			}
			if (App.mCurrentCar != null) {
				select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
				pick_car_tishi_rl.setVisibility(View.GONE);
				// Reloads the products, because the car's model_type is sent with that request.
				getNetData();
			} else {
				pick_car_tishi_rl.setVisibility(View.VISIBLE);
			}
		}
	}

	private void checkUserHasCars() {
		Map<String, String> map = new HashMap<String, String>();
		// Relies on App.mCarUser being set by the login that led here.
		map.put("car_user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/cars.json", map, mHandler, GET_CARS_WHAT, true);
	}

	private void parserCarsJson(String content) {
		// Caches the raw JSON in shared preferences under "cars_data_sp" before parsing.
		mSP.edit().putString("cars_data_sp", content).commit();
		Type listType = new TypeToken<List<Car>>() {
		}.getType();
		List<Car> cars = mGson.fromJson(
				content, listType);
		if(cars!=null&&cars.size()>0){
			// The last car in the list becomes the current car; a null or empty list sends the
			// user to pick one instead.
			App.mCurrentCar=cars.get(cars.size()-1);
			select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
			pick_car_tishi_rl.setVisibility(View.GONE);
			getNetData();
		}else{
			selectOneCar();
		}
	}

	/**
	 * A null parse result posts 98 with no message text.
	 */
	private void parserProductsJson(String content) {
		mServiceProductsDomain = mGson.fromJson(content,
				ServiceProductsDomain.class);
		if (mServiceProductsDomain != null) {
			
			if (mServiceProductsDomain.optional_products != null
					&& mServiceProductsDomain.optional_products.size() > 0) {
				for (ServicePartDomain mServicePartDomain : mServiceProductsDomain.optional_products) {
					for (ServiceProduct sp : mServicePartDomain.products) {
						// Pre-checks recommended optional products, so they count in the price and
						// the order until changed.
						sp.isChecked=sp.recommended;
				}
				}
			}
			mHandler.sendEmptyMessage(97);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	private void parserServiceProductJson(String content) {
		Type listType = new TypeToken<List<ServiceProduct>>() {
		}.getType();
		List<ServiceProduct> serviceProducts = new Gson().fromJson(content,
				listType);
		if (serviceProducts != null) {
			// If several entries have service_type "keeper", the last one wins.
			for (ServiceProduct serviceProduct : serviceProducts) {
				if ("keeper".equals(serviceProduct.service_type)) {
					this.keeperServiceProduct = serviceProduct;
				}
			}
			invalidateView();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.obj = "解析服务费出错";
			msg.what = 98;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Comment paging: mPageSize is 1 when only the count is wanted and 10 for load-more;
	 * total_size -1 means the total is not known yet.
	 */
	private int mPageSize = 1;
	private int cur_page = 1;
	private boolean mLoadMore = false;
	private int total_size = -1;

	private void parserCommentList(String content) {
		ServiceCommentList temp = new Gson().fromJson(content,
				ServiceCommentList.class);
		if (temp != null) {
			// With zero comments the label stays unchanged and gets no click listener.
			if (temp.total_size > 0) {
				check_comment_tv.setText("商品评价  " + "("+temp.total_size+")");
				check_comment_tv.setOnClickListener(this);
			}
		}
	}

	private void parserCommentListMore(String content) {
	}

	/**
	 * Switches to 10-item pages, moves on one page and flags mLoadMore so that the handler routes
	 * the reply to parserCommentListMore.
	 */
	private void loadMore() {
		mPageSize = 10;
		cur_page++;
		mLoadMore = true;
		getProductComment();
	}

	/**
	 * Collects product_type for every required product and every optional product, checked or not,
	 * and joins them with commas; for example, 12 and 15 give "12,15". With no products loaded the
	 * result is an empty string.
	 */
	private String getProductids() {
		List<Long> list = new ArrayList<Long>();
		if (mServiceProductsDomain != null
				&& mServiceProductsDomain.required_products != null) {
			for (ServiceProduct serviceProduct : mServiceProductsDomain.required_products) {
				list.add(serviceProduct.product_type);
			}
		}
		if (mServiceProductsDomain != null
				&& mServiceProductsDomain.optional_products != null) {
			for (ServicePartDomain mServicePartDomain : mServiceProductsDomain.optional_products) {
				for (ServiceProduct serviceProduct : mServicePartDomain.products) {
					list.add(serviceProduct.product_type);
				}
			}
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i));
			if (i < list.size() - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}
	
	@Override
	protected void onLoginReceive() {
		if (App.mCurrentCar != null
				&& App.mCurrentCar.licence != null) {
			select_car_tv.setText(App.mCurrentCar.licence
					.toString());
		} else {
			select_car_tv.setText("");
		}
		//刷新商品详情
		getNetData();
	};

}
