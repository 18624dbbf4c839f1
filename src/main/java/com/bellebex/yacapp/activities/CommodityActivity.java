/*
 * Shows a store ware's detail page and turns it into an order. It first needs a location, taken
 * from the intent or resolved once from the first reverse-geocode POI. It then asks for the
 * nearest adapted supplier, and with that supplier's id fetches the ware details and the service
 * fees; a comment-count request follows the details. Every reply comes back through mHandler,
 * keyed by msg.what. The parsers fill shared fields (mSupplierAdaption, mWareDetails, warePrice,
 * keepPrice, selfPrice, serviceType), and setPrice reads them to render totals. Home wares go to
 * PlaceOrderActivity once App.mCurrentCar has a licence; coupon packages go through a pay-mode
 * popup, order creation, a charge request and a payment activity whose result returns in
 * onActivityResult.
 */
package com.bellebex.yacapp.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CouponPackageOrder;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.Product4Create;
import com.bellebex.yacapp.domain.ProductStoreType;
import com.bellebex.yacapp.domain.ServiceCommentList;
import com.bellebex.yacapp.domain.ServiceProduct;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.WareDetails;
import com.bellebex.yacapp.domain.WareProduct;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.MyLocationClientManager;
import com.bellebex.yacapp.utils.PopUtil;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 
 * @ClassName: CommodityActivity
 * @Description:商品详情
 * 
 */
public class CommodityActivity extends BaseProductActivity implements
		ICounts {

	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	/**
	 * Single listener shared by every clickable view here, which dispatches on the view id; it is
	 * built in initListener, and init() runs that before initView so the views receive a non-null
	 * listener.
	 */
	private View.OnClickListener mOnClickListener;

	private ImageView ware_img;// 居家商品的图片
	private ImageButton close_img;
	private TextView ware_name_tv;// 居家商品名称
	private TextView ware_price_tv;// 居家商品的价格
	private TextView product_price_bottom_tv;// 居家商品的最终价格
	private Button settle_accounts_btn;// 马上结算
	private TextView product_comments_ll;// 居家商品评价
	private WebView mWebView;// 展示产品的详细信息

	private TextView MaintainTV1;// 保养商品标题
	private TextView MaintainTV2;// 保养商品子标题
	private TextView MaintainTV3;// 保养商品附加
	private LinearLayout mMaintainLayout;// 保养服务

	private RelativeLayout select_car_rl;// 选择车辆的布局
	private TextView select_car_tv;// 车牌号
	private TextView repair_factory_address_tv;// 商圈
	private RelativeLayout commodity_shops_rl;// 商圈

	private PopupWindow mPopupWindow;
	private ImageView product_icon_img;// 优惠券图片
	private RadioGroup place_order_radiogroup;// 优惠券支付按钮
	private TextView not_price_tv;// 优惠券原始价格

	/**
	 * Set only in invalidateView from the ware's type code, so it stays null until the details
	 * reply has been parsed.
	 */
	private ProductStoreType product_type;
	/**
	 * Built lazily once in openServiceTypePop around popview and reused on every later open.
	 */
	private CustomDialog dialog;// 服务类型Dialog

	private RelativeLayout pick_service_rl;
	private RelativeLayout self_driving_service_rl;

	private ImageView pick_servie_check_img;
	private ImageView self_driving_service_price_check_img;

	private TextView pick_service_tv;
	private TextView self_driving_service_tv;

	private RelativeLayout anim_rl;

	private View popview;// 服务类型选择界面

	private TextView commodity_service_type; // 选择服务的类型
	private TextView commodity_price_details; // 价格明细
	private RelativeLayout pick_car_tishi_rl;// 选车引导

	/**
	 * Read from the "ware_id" extra with -1 as the fallback; it is sent as-is in every request and
	 * in the web page address.
	 */
	private Long mWare_id;// 商品的id
	private WareDetails mWareDetails;// 商品详情数据的实体
	/**
	 * The request ids below are shared by the handler's msg.what values and the activity request
	 * codes; the literals 96, 98 and 99 (messages) and 88 and 3 (activity results) are used
	 * alongside them.
	 */
	private static final int GET_WARE_DETAILD_WHAT = 1;
	private static final int SUPPLIER_ADAPTION_WHAT = 2;
	private static final int GET_COMMENT_LIST_WHAT = 3;
	private static final int SELECT_ONE_CAR_WHAT = 4;
	private static final int COUPON_PACKAGE_CREATE_WHAT = 5;
	private static final int REQUEST_CODE_PAYMENT = 6;
	private static final int GET_CARS_WHAT = 7;
	private static final int SERVICE_PRODUCTS_WHAT = 8;
	/**
	 * First entry of the adaption list, or the one delivered by onMessageEvent; while it is null
	 * the service type is forced to "keeper" and the supplier_id parameter is left out.
	 */
	private SupplierAdaption mSupplierAdaption;

	/**
	 * Both fees and the ware price start at 0, so setPrice can render before the replies arrive; a
	 * missing fee simply adds nothing to the total.
	 */
	private double keepPrice = 0;
	private double selfPrice = 0;
	private double warePrice = 0;
	private LocationClient mLocationClient;
	private Location mLocation;
	private Context mContext;
	/**
	 * One client instance carries all of this page's requests.
	 */
	private AsyncHttpClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		setContentView(R.layout.activity_commodity);
		mContext = this;
		// A missing extra yields -1, which is still sent to the server.
		mWare_id = getIntent().getLongExtra("ware_id", -1L);
		mLocation = (Location) getIntent().getSerializableExtra("location");

		// Without a passed location, init() is deferred to the reverse-geocode listener, which
		// calls it only when at least one POI comes back.
		if (mLocation == null) {
			myProgressDialog.show();
			mLocationClient = new MyLocationClientManager(this, listener)
					.getLocationClient();
			mLocationClient.start();
		} else {
			init();
		}
	}

	/**
	 * Order matters: the listener must exist before initView wires it to views, and initData runs
	 * last because it reads mLocation and its reply handlers touch those views.
	 */
	private void init() {
		registerBoradcastReceiver();
		initListener();
		initView();
		initData();

	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		close_img = (ImageButton) findViewById(R.id.close_img);
		product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv);
		settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
		mWebView = (WebView) findViewById(R.id.commodity_web);

		select_car_rl = (RelativeLayout) findViewById(R.id.commodity_choose_car_rl);
		product_comments_ll = (TextView) findViewById(R.id.commodity_comments);
		select_car_tv = (TextView) findViewById(R.id.commodity_car);
		repair_factory_address_tv = (TextView) findViewById(R.id.commodity_shop_type);
		commodity_shops_rl = (RelativeLayout) findViewById(R.id.commodity_shops_rl);
		ware_name_tv = (TextView) findViewById(R.id.commodity_service_name);
		ware_price_tv = (TextView) findViewById(R.id.commodity_price);
		commodity_price_details = (TextView) findViewById(R.id.commodity_price_details);

		ware_img = (ImageView) findViewById(R.id.commodity_img);

		mMaintainLayout = (LinearLayout) findViewById(R.id.commodity_service_rl);
		MaintainTV1 = (TextView) findViewById(R.id.commodity_service_name1);
		MaintainTV2 = (TextView) findViewById(R.id.commodity_service_name2);
		MaintainTV3 = (TextView) findViewById(R.id.commodity_service_name3);

		commodity_service_type = (TextView) findViewById(R.id.commodity_service_type);

		pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl);

		back_ll.setVisibility(View.VISIBLE);// 显示返回键
		actionbar_title_tv.setText(getString(R.string.product_details_str));
		back_ll.setOnClickListener(mOnClickListener);
		close_img.setOnClickListener(mOnClickListener);
		settle_accounts_btn.setOnClickListener(mOnClickListener);
		select_car_rl.setOnClickListener(mOnClickListener);
		pick_car_tishi_rl.setOnClickListener(mOnClickListener);
		commodity_shops_rl.setOnClickListener(mOnClickListener);

		// The detail web page takes the ware id as its only query parameter.
		String url = "http://pay.example/h5/store_item_detail.html?ware_id=" + mWare_id;
		initWebView(mWebView, url);
	}

	/**
	 * Starts the load chain: this request's reply leads to parserAdaptionData, then to the details
	 * and fees requests. onLoginReceive also calls it to reload everything.
	 */
	private void initData() {
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("ware_id", String.valueOf(mWare_id));
		map.put("filter", "sitSort");

		map.put("latitude", String.valueOf(mLocation.latitude));
		map.put("longitude", String.valueOf(mLocation.longitude));
		Utils.get(this, mClient, "/supplier/adaption.json", map, mHandler, SUPPLIER_ADAPTION_WHAT, true,
				true, null);
	}

	/**
	 * Takes the first adaption as the supplier. On a null or empty list the field keeps whatever
	 * it held before (null on a first load) and the shop label falls back to the default store
	 * text; the details request is sent either way.
	 */
	private void parserAdaptionData(String data) {
		Type type = new TypeToken<List<SupplierAdaption>>() {
		}.getType();
		List<SupplierAdaption> mAdaptions = mGson.fromJson(data, type);
		if (mAdaptions != null && mAdaptions.size() > 0) {
			mSupplierAdaption = mAdaptions.get(0);
		} else {
			repair_factory_address_tv
					.setText(getString(R.string.yac_store_str));
		}
		getWareDetailsData(mSupplierAdaption);
	}

	/**
	 * The parameter shadows the field, but both callers pass the field itself. The fees request is
	 * fired right after the details request, so their replies may be handled in either order.
	 */
	private void getWareDetailsData(SupplierAdaption mSupplierAdaption) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ware_id", String.valueOf(mWare_id));
		if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
			map.put("supplier_id",
					String.valueOf(mSupplierAdaption.supplier_id));
		}
		Utils.get(this, mClient, "/store/ware/detail.json", map, mHandler,
				GET_WARE_DETAILD_WHAT, true, true);
		getServiceProduct();
	}

	private ServiceProduct keeperServiceProduct;
	private ServiceProduct selfServiceProduct;

	/**
	 * Asks for all service fee products, scoped to the supplier when its id is known; the reply is
	 * parsed by parserServiceProductJson.
	 */
	private void getServiceProduct() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", "all");
		if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
			map.put("supplier_id",
					String.valueOf(mSupplierAdaption.supplier_id));
		}
		Utils.get(this, mClient, "/service_products.json", map, mHandler,
				SERVICE_PRODUCTS_WHAT, true);
	}

	private void parserWareDetailedNetData(String data) {
		mWareDetails = mGson.fromJson(data, WareDetails.class);
		invalidateView();
	}

	/**
	 * The payment channel comes from the popup's radio group: "wx" when the wx button is checked,
	 * otherwise "alipay". A null parse posts message 98 without text.
	 */
	private void parserCouponPackageJson(String data) {
		CouponPackageOrder mCpo = mGson.fromJson(data, CouponPackageOrder.class);
		if (mCpo != null) {
			String channel = "alipay";
			if (place_order_radiogroup.getCheckedRadioButtonId() == R.id.wx_pay_rb) {
				channel = "wx";
			}
			createOrderCharge(channel, mCpo.coupon_package_order_id);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	/**
	 * The reply arrives as message 96 carrying the charge JSON, which the handler passes to
	 * startZFBActivity.
	 */
	private void createOrderCharge(String channel, Long coupon_package_order_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("body", "优车坊费用");
		map.put("subject", "优车坊费用");
		map.put("channel", channel);
		map.put("coupon_package_order_id",
				String.valueOf(coupon_package_order_id));
		Utils.post(this, mClient, "/coupon_package_order/charge.json", map, mHandler,
				96, true);
	}

	/**
	 * 结算的方法
	 */
	private void settleAccount() {
		// Guards run in order: a current car is needed first, then a loaded keeper fee when
		// "keeper" is chosen. "self" with no fee product still proceeds, just without a service
		// line.
		if (App.mCurrentCar == null) {
			MyToast.makeText(this, R.color.pay_color, "请先选择车辆", 1000L).show();
			Utils2.startShakeAnim(this, select_car_rl);
			return;
		}
		if ("keeper".equals(serviceType) && keeperServiceProduct == null) {
			MyToast.makeText(this, R.color.pay_color, "请选择服务方式", 1000L).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_name", ware_name_tv.getText().toString());
		MobclickAgent.onEvent(this, "YAC_IC_PlaceOrderClicked", map);
		Order4Create mOrder4Create = new Order4Create();
		List<Product4Create> mProducts = new ArrayList<Product4Create>();
		// Each ware product becomes one order line with unit count 1; e.g. a ware with 2 products
		// plus the keeper service gives 3 lines.
		if (mWareDetails != null && mWareDetails.ware_products != null
				&& mWareDetails.ware_products.size() > 0) {
			for (WareProduct mWareProduct : mWareDetails.ware_products) {
				Product4Create mProduct = new Product4Create();
				mProduct.product_type = mWareProduct.product_id;
				mProduct.unit_count = 1;
				mProduct.selection_mode = 1;
				mProducts.add(mProduct);
			}
		}
		Product4Create mServiceProduct = null;
		if ("keeper".equals(serviceType) && keeperServiceProduct != null) {
			mServiceProduct = new Product4Create();
			mServiceProduct.product_type = keeperServiceProduct.product_type;
			mServiceProduct.unit_count = keeperServiceProduct.unit_count;
			mServiceProduct.selection_mode = 1;
		} else if ("self".equals(serviceType) && selfServiceProduct != null) {
			mServiceProduct = new Product4Create();
			mServiceProduct.product_type = selfServiceProduct.product_type;
			mServiceProduct.unit_count = selfServiceProduct.unit_count;
			mServiceProduct.selection_mode = 1;
		}
		if (mServiceProduct != null) {
			mProducts.add(mServiceProduct);
		}

		mOrder4Create.products = mProducts;
		mOrder4Create.service_type = serviceType;
		// supplier_id stays unset on the order when no adaption is known.
		if (mSupplierAdaption != null) {
			mOrder4Create.supplier_id = mSupplierAdaption.supplier_id;
		}
		Intent in = new Intent(this, PlaceOrderActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		in.putExtra("order4create", mOrder4Create);
		in.putExtra("location", mLocation);
		in.putExtra("supplier", mSupplierAdaption);
		in.putExtra("service_type", serviceType);
		// The "flag" extra is added only for the ware whose name equals that literal.
		if (mWareDetails != null && "洗车打蜡".equals(mWareDetails.ware_name)) {
			in.putExtra("flag", true);
		}
		startActivity(in);
	}

	/**
	 * 选择1辆车
	 */
	private void selectOneCar() {
		// Passes fromcode 4; the result returns under SELECT_ONE_CAR_WHAT (4) and is handled in
		// the same branch as request code 3.
		Intent intent = new Intent(CommodityActivity.this, MyCarActivity.class);
		intent.putExtra("fromcode", 4);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
	}

	/**
	 * 跳转到:PickCarActivity
	 */
	private void openPickCarActivity() {
		// Uses request code 3, which onActivityResult handles exactly like SELECT_ONE_CAR_WHAT.
		Intent intent = new Intent(CommodityActivity.this,
				PickCarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 3);
	}

	/**
	 * Starts the app's own WXPayEntryActivity by explicit component in this package, passing the
	 * charge JSON under the payment key; its result returns as REQUEST_CODE_PAYMENT.
	 */
	protected void startZFBActivity(String data) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		ComponentName componentName = new ComponentName(packageName,
				packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 88 is the login screen opened from the car rows: success loads the user's cars,
		// anything else just hides the pick-car guide.
		if (requestCode == 88) {
			if (resultCode == RESULT_OK) {
				checkUserHasCars();
			} else {
				pick_car_tishi_rl.setVisibility(View.GONE);
			}
		}
		/************************************************* 选择车辆 **************************************************************/
		else if (requestCode == SELECT_ONE_CAR_WHAT
				|| requestCode == 3) {
			pick_car_tishi_rl.setVisibility(View.GONE);
			// On cancel it falls back to the static MyCarActivity.newCar; when that is null it
			// returns early and leaves the plate label unchanged.
			if (resultCode == RESULT_OK) {
				// 选车成功
				App.mCurrentCar = (Car) data.getSerializableExtra("car");
			} else {
				// 添加车辆
				if (MyCarActivity.newCar == null) {
					return;
				} else {
					App.mCurrentCar = MyCarActivity.newCar;
				}
			}
			// 显示车牌号
			if (App.mCurrentCar != null) {
				select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
			}
			// Cleared after use so a later cancelled pick does not reuse the same added car.
			MyCarActivity.newCar = null;
			/******************************** 支付的回调 **************************************************************/
		} else if (requestCode == REQUEST_CODE_PAYMENT) {
			dismissDialog();
			/**
			 * 处理返回值 "success" - payment succeed "fail" - payment failed
			 * "cancel" - user canceld "invalid" - payment plugin not installed
			 */
			if (resultCode == RESULT_OK) {
				// "success" opens the order-success page. "cancel" shows the cancel message, and
				// any other value, including null, shows the failure message.
				String result = data.getExtras().getString("pay_result");
				if ("success".equals(result)) {
					// 打开成功页面
					startOkActivity(true);
				} else {
					CustomDialog.Builder mBuilder = new CustomDialog.Builder(
							this);
					mBuilder.setTitle(R.string.prompt);
					if ("cancel".equals(result)) {
						mBuilder.setMessage(R.string.times_card_cancel_pay_str);
					} else {
						mBuilder.setMessage(R.string.times_card_fail_pay_str);
					}
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					mBuilder.create().show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled payment activity only shows a plain alert titled "User canceled".
				showMsg("User canceled", "", "");
			}
		}
	}

	/**
	 * 登录后需要判断该用户下面是否有车辆，默认是最后一辆
	 * 
	 */
	private void checkUserHasCars() {
		// Needs App.mCarUser to be set, so it is called only after a successful login result; the
		// reply goes to parserCarsJson.
		Map<String, String> map = new HashMap<String, String>();
		map.put("car_user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/cars.json", map, mHandler, GET_CARS_WHAT, true);
	}

	private void parserCarsJson(String data) {
		// The raw reply is cached in preferences before parsing, even when it holds no cars.
		mSP.edit().putString("cars_data_sp", data).commit();
		Type type = new TypeToken<List<Car>>() {
		}.getType();
		List<Car> mCars = mGson.fromJson(data, type);
		if (mCars != null && mCars.size() > 0) {
			// The last car in the list becomes current; e.g. with 3 cars, index 2.
			App.mCurrentCar = mCars.get(mCars.size() - 1);
			select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
			pick_car_tishi_rl.setVisibility(View.GONE);
		} else {
			// 没有车辆时去选择车辆
			selectOneCar();
		}
	}

	/**
	 * 下单成功
	 */
	private void startOkActivity(boolean flag) {
		Intent mIntent = new Intent(this, PlaceOrderOKActivity.class);
		mIntent.putExtra("flag", flag);
		startActivity(mIntent);
	}

	/**
	 * msg1 and msg2 must be non-null, since their length() is read; empty parts are skipped, so
	 * ("User canceled", "", "") shows just the title.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (msg1.length() != 0)
			str += "\n" + msg1;
		if (msg2.length() != 0)
			str += "\n" + msg2;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * 更新商品的视图控件
	 */
	@SuppressWarnings("deprecation")
	private void invalidateView() {
		if (mWareDetails != null) {
			if (mWareDetails.cover_img != null) {
				mImageLoader.displayImage(Utils2.getQiNiuImageUrl(this,
						mWareDetails.cover_img.raw_url, 0, 205), ware_img,
						mOptions);
			}

			ware_name_tv.setText(mWareDetails.ware_name);
			warePrice = mWareDetails.ware_mark_price;
			settle_accounts_btn.setOnClickListener(mOnClickListener);
			// Only the code "coupon_package" selects the coupon flow; any other code is treated as
			// a home ware.
			if (mWareDetails.ware_type_code.equals("coupon_package")) {
				product_type = ProductStoreType.COUPON_PACKAGE;
			} else {
				product_type = ProductStoreType.HOME_WARE;
			}
			switch (product_type) {
			case HOME_WARE:
				product_comments_ll.setVisibility(View.VISIBLE);
				commodity_price_details.setVisibility(View.VISIBLE);
				if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
					select_car_tv.setText(App.mCurrentCar.licence.toString());
					pick_car_tishi_rl.setVisibility(View.GONE);// 选车引导
				}
				break;
			case MAINTAIN:
				mMaintainLayout.setVisibility(View.VISIBLE);
				mMaintainLayout.setOnClickListener(mOnClickListener);
				break;
			case COUPON_PACKAGE:
				product_comments_ll.setVisibility(View.VISIBLE);
				select_car_rl.setVisibility(View.GONE);
				findViewById(R.id.commodity_service_type_rl).setVisibility(
						View.GONE);
				commodity_price_details.setVisibility(View.GONE);
				// The pay popup is built here, so openPayModelPop only has something to show once
				// a coupon-package detail has arrived.
				initPopupWindow();
				if (product_icon_img != null && mWareDetails.cover_img != null) {
					mImageLoader.displayImage(
							mWareDetails.cover_img.original_url,
							product_icon_img, mOptions);
				}
				if (not_price_tv != null) {
					// The original price is formatted through the price_str resource with the
					// ware's mark price.
					not_price_tv.setText(getString(R.string.price_str,
							mWareDetails.ware_mark_price));
				}
				break;
			default:
				break;
			}

			// This block and the next both write serviceType. The net rule is that the
			// service-type row is clickable only when an adaption exists and its supplier_mold is
			// not "comprehensive"; otherwise "keeper" is forced and the arrow is hidden.
			if (mSupplierAdaption != null) {
				repair_factory_address_tv
						.setText(mSupplierAdaption.supplier_name);
			} else {
				serviceType = "keeper";
				repair_factory_address_tv
						.setText(getString(R.string.yac_store_str));
				findViewById(R.id.commodity_service_type_rl)
						.setOnClickListener(null);
				findViewById(R.id.right_arrow_img1).setVisibility(View.GONE);
			}

			if (mSupplierAdaption != null
					&& !"comprehensive".equals(mSupplierAdaption.supplier_mold)) {
				findViewById(R.id.commodity_service_type_rl)
						.setOnClickListener(mOnClickListener);
				findViewById(R.id.right_arrow_img1).setVisibility(View.VISIBLE);
			} else {
				serviceType = "keeper";
				findViewById(R.id.commodity_service_type_rl)
						.setOnClickListener(null);
				findViewById(R.id.right_arrow_img1).setVisibility(View.GONE);
			}
		}
		// Runs even when details are null, so the fees already loaded are still rendered.
		setPrice();
		if (mWareDetails != null) {
			getProductComment();
		}
	}

	/**
	 * Asks for one comment on page 1; only the reply's total_size is used.
	 */
	private void getProductComment() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "1");
		map.put("page_size", "1");
		map.put("product_ids", String.valueOf(mWareDetails.product_id));
		Utils.get(this, mClient, "/order/service_comment/page_list.json", map, mHandler,
				GET_COMMENT_LIST_WHAT, true, true, null);
	}

	/**
	 * The count is shown and the row becomes clickable only when total_size > 0; e.g. 12 gives
	 * "商品评价  (12)".
	 */
	private void parserCommentList(String data) {
		ServiceCommentList mServiceCommentList = new Gson().fromJson(data,
				ServiceCommentList.class);
		if (mServiceCommentList != null
				&& mServiceCommentList.total_size > 0) {
			product_comments_ll
					.setText("商品评价  (" + mServiceCommentList.total_size + ")");
			product_comments_ll.setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * A later entry of the same service type overwrites an earlier one, so the last "keeper" and
	 * the last "self" entries set the fees. A null list posts error message 98 with text.
	 */
	private void parserServiceProductJson(String data) {
		Type type = new TypeToken<List<ServiceProduct>>() {
		}.getType();
		List<ServiceProduct> mServiceProducts = new Gson().fromJson(data, type);
		if (mServiceProducts != null) {
			for (ServiceProduct s : mServiceProducts) {
				if ("keeper".equals(s.service_type)) {
					keeperServiceProduct = s;
					keepPrice = s.price;
				} else if ("self".equals(s.service_type)) {
					selfServiceProduct = s;
					selfPrice = s.price;
				}
			}
			// A known supplier switches the default to self-drive, but a "comprehensive" one stays
			// "keeper" as invalidateView sets it. The two replies come from requests sent back to
			// back, so they can be handled in either order.
			if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null
					&& !"comprehensive".equals(mSupplierAdaption.supplier_mold)) {
				serviceType = "self";
			}
			setPrice();
		} else {
			Message msg = mHandler.obtainMessage();
			msg.obj = "解析服务费出错";
			msg.what = 98;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds "keeper" or "self". selectServiceType chooses it, the two parsers adjust its default,
	 * and it is sent as the order's service_type.
	 */
	private String serviceType = "keeper";

	/**
	 * Coupon packages show the ware price alone. Otherwise the total is the ware price plus the
	 * fee of the chosen type; e.g. ware 100.0 with keeper 20.0 shows 120.0 and the detail
	 * "100.0+20.0(…费)".
	 */
	private void setPrice() {
		StringBuffer sb = new StringBuffer();
		if (product_type == ProductStoreType.COUPON_PACKAGE) {
			ware_price_tv.setText("" + warePrice);
			product_price_bottom_tv.setText("￥" + warePrice);
		} else {
			double price;
			if (serviceType == "keeper") {
				price = keepPrice + warePrice;
				commodity_service_type.setText("管家接车(￥" + keepPrice + ")");
				sb.append(warePrice)
						.append("+")
						.append(keepPrice)
						.append("(")
						.append(getString(R.string.keeper_pickcar_service_str))
						.append("费)");
			} else {
				price = selfPrice + warePrice;
				commodity_service_type.setText("自驾到店(￥" + selfPrice + ")");

				sb.append(warePrice)
						.append("+")
						.append(selfPrice)
						.append("(")
						.append(getString(R.string.self_go_store_service_str))
						.append("费)");
			}
			ware_price_tv.setText(String.valueOf(price));
			commodity_price_details.setText(sb.toString());
			product_price_bottom_tv.setText("￥" + price);
		}
	}

	/**
	 * Settle buys a home ware only when the current car has a licence, otherwise it reveals the
	 * pick-car guide; coupon packages open the pay popup. The car rows send unlogged users to
	 * login with request 88.
	 */
	private void initListener() {
		mOnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_ll:
					finish();
					break;
				case R.id.close_img:
					closeActivities();
					break;
				case R.id.settle_accounts_btn:// 马上下单
					switch (product_type) {
					case HOME_WARE:
						if (App.mCurrentCar != null
								&& App.mCurrentCar.licence != null) {
							settleAccount();// 结算
						} else {
							pick_car_tishi_rl.setVisibility(View.VISIBLE);// 选车引导
						}
						break;
					case COUPON_PACKAGE:
						openPayModelPop();// 弹出选择支付方式的POP
						break;
					default:
						break;
					}
					break;
				case R.id.commodity_comments:
					// Reads mWareDetails.product_id, and this row gets the listener only after
					// parserCommentList, which runs after the details have arrived.
					Intent in = new Intent(mContext, UserEvaluateActivity.class);
					in.putExtra("product_ids",
							String.valueOf(mWareDetails.product_id));
					startActivity(in);
					break;
				case R.id.commodity_shops_rl:
					// Opens supplier choice for this ware around the current location with the
					// same "sitSort" filter used by initData.
					mContext.startActivity(SuppliersChoiceActivity.makeIntent(
							mContext, mWare_id, mLocation.latitude,
							mLocation.longitude, "sitSort"));
					break;
				case R.id.commodity_choose_car_rl:
				case R.id.pick_car_tishi_rl:// 选车引导
					if (!Utils2.isLogin()) {
						Intent mIntent = new Intent(CommodityActivity.this,
								VerifyActivity.class);
						startActivityForResult(mIntent, 88);
					} else {
						selectOneCar();
					}
					break;
				case R.id.commodity_service_type_rl:
					openServiceTypePop();
					break;
				case R.id.pick_service_rl:
				case R.id.self_driving_service_rl: {
					selectServiceType(v.getId());
					break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * The check images and dialog it touches exist only after openServiceTypePop has run, which is
	 * also where these rows receive the listener. The total is recomputed at once.
	 */
	private void selectServiceType(int id) {
		if (id == R.id.self_driving_service_rl) {
			serviceType = "self";
			pick_servie_check_img.setImageResource(R.drawable.icon_no_check);
			self_driving_service_price_check_img
					.setImageResource(R.drawable.icon_checked);
		} else {
			serviceType = "keeper";
			pick_servie_check_img.setImageResource(R.drawable.icon_checked);
			self_driving_service_price_check_img
					.setImageResource(R.drawable.icon_no_check);
		}
		dialog.dismiss();
		setPrice();
	}

	/**
	 * Requires the service-type row to be enabled, which invalidateView does only for
	 * non-comprehensive suppliers.
	 */
	private void openServiceTypePop() {
		// The pop view is inflated only once. Its price labels and check marks are set on every
		// open, to the current fees and serviceType.
		if (popview == null) {
			popview = LayoutInflater.from(mContext).inflate(
					R.layout.pop_choose_service_type, null);
			pick_service_rl = (RelativeLayout) popview
					.findViewById(R.id.pick_service_rl);
			self_driving_service_rl = (RelativeLayout) popview
					.findViewById(R.id.self_driving_service_rl);

			pick_servie_check_img = (ImageView) popview
					.findViewById(R.id.pick_servie_check_img);
			self_driving_service_price_check_img = (ImageView) popview
					.findViewById(R.id.self_driving_service_price_check_img);

			pick_service_tv = (TextView) popview
					.findViewById(R.id.pick_service_tv);
			self_driving_service_tv = (TextView) popview
					.findViewById(R.id.self_driving_service_tv);

			pick_service_rl.setOnClickListener(mOnClickListener);
			self_driving_service_rl.setOnClickListener(mOnClickListener);
		}
		pick_service_tv.setText("管家接车(￥" + keepPrice + ")");
		self_driving_service_tv.setText("自驾到店(￥" + selfPrice + ")");
		if (serviceType.equals("self")) {
			pick_servie_check_img.setImageResource(R.drawable.icon_no_check);
			self_driving_service_price_check_img
					.setImageResource(R.drawable.icon_checked);
		} else {
			pick_servie_check_img.setImageResource(R.drawable.icon_checked);
			self_driving_service_price_check_img
					.setImageResource(R.drawable.icon_no_check);
		}

		if (dialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setAllContentView(popview).setCancelable(true);
			dialog = builder.create();
		}
		dialog.show();
	}

	/**
	 * Logs the same analytics event as settleAccount; the popup is shown only when initPopupWindow
	 * has built it, otherwise nothing happens.
	 */
	private void openPayModelPop() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_name", ware_name_tv.getText().toString());
		MobclickAgent.onEvent(this, "YAC_IC_PlaceOrderClicked", map);
		if (anim_rl != null && mPopupWindow != null) {
			Animation animationTranslate = AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in);
			anim_rl.startAnimation(animationTranslate);
			// 显示窗口
			mPopupWindow.showAtLocation(new View(mContext), Gravity.BOTTOM, 0,
					0);
		}
	}

	/**
	 * Builds a full-screen, focusable popup. Tapping the backdrop or the close image dismisses it,
	 * the radio group recolours the labels, and the accounts button dismisses it and creates the
	 * order. A new popup replaces the old one each time invalidateView handles a coupon package.
	 */
	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(this);
		View view = getLayoutInflater()
				.inflate(R.layout.pay_model_pic_popup, null);
		anim_rl = (RelativeLayout) view.findViewById(R.id.anim_rl);
		anim_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});

		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent_a)));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setContentView(view);
		mPopupWindow.setAnimationStyle(R.style.mypopup_anim);

		not_price_tv = (TextView) view.findViewById(R.id.not_price_tv);
		view.findViewById(R.id.close_pop_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		product_icon_img = (ImageView) view.findViewById(R.id.product_icon_img);
		place_order_radiogroup = (RadioGroup) view
				.findViewById(R.id.place_order_radiogroup);
		final RadioButton wx_pay_rb = (RadioButton) view
				.findViewById(R.id.wx_pay_rb);
		final RadioButton zhifubao_pay_rb = (RadioButton) view
				.findViewById(R.id.zhifubao_pay_rb);
		place_order_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == R.id.wx_pay_rb) {
							wx_pay_rb.setTextColor(getResources().getColor(
									R.color.white));
							zhifubao_pay_rb.setTextColor(getResources()
									.getColor(R.color.text_common));
						} else {
							wx_pay_rb.setTextColor(getResources().getColor(
									R.color.text_common));
							zhifubao_pay_rb.setTextColor(getResources()
									.getColor(R.color.white));
						}
					}
				});
		view.findViewById(R.id.accounts_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						settleCouponProductAccount();
					}
				});
	}

	/**
	 * 购买优惠券的结算
	 */
	private void settleCouponProductAccount() {
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The ware's product_id is sent as the coupon package id; the reply is handled as
		// COUPON_PACKAGE_CREATE_WHAT.
		map.put("coupon_package_id", String.valueOf(mWareDetails.product_id));
		// supplier_id is sent only when the adaption carries one.
		if (mSupplierAdaption != null && mSupplierAdaption.supplier_id != null) {
			map.put("supplier_id", String.valueOf(mSupplierAdaption.supplier_id));
		}
		Utils.post(this, mClient, "/coupon_package_order/create.json", map, mHandler,
				COUPON_PACKAGE_CREATE_WHAT, true);
	}

	/**
	 * After a login broadcast, the plate label is refreshed and the whole chain is reloaded from
	 * the adaption request.
	 */
	@Override
	protected void onLoginReceive() {
		if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
			select_car_tv.setText(App.mCurrentCar.licence.toString());
		} else {
			select_car_tv.setText("");
		}
		initData();
	}

	/**
	 * 处理网络请求结果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = null;
			result = (String) msg.obj;
			switch (msg.what) {
			case SERVICE_PRODUCTS_WHAT: {
				// 获取服务产品的费用
				parserServiceProductJson(result);
				break;
			}
			case SUPPLIER_ADAPTION_WHAT: {
				parserAdaptionData(result);
				break;
			}
			case GET_WARE_DETAILD_WHAT: {// 获取商品详情
				// Closes the progress dialog opened by initData once the details reply arrives.
				dismissDialog();
				parserWareDetailedNetData(result);
				break;
			}
			case GET_COMMENT_LIST_WHAT: {// 获取商品评论
				parserCommentList(result);
				break;
			}
			case GET_CARS_WHAT:
				parserCarsJson(result);
				break;
			case 98:// 解析错误
			case 99: {
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(result);
			}
				break;
			case COUPON_PACKAGE_CREATE_WHAT: {// 购买优惠券
				parserCouponPackageJson(result);
				break;
			}
			case 96: {
				// 支付 result 返回 ping++ 服务端传回的 Charge。
				startZFBActivity(result);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * A delivered adaption replaces the current one and reloads the details and fees, but not the
	 * adaption list; invalidateView then re-applies the supplier rules.
	 */
	@Subscribe
	public void onMessageEvent(CommodityEvent event) {
		mSupplierAdaption = event.getAdaption();
		getWareDetailsData(mSupplierAdaption);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client exists only when onCreate had to resolve the location itself.
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * 定位成功之后的回调
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// The dialog shown in onCreate closes here; init() shows its own again.
			dismissDialog();
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(CommodityActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			} else {
				List<PoiInfo> poiInfos = result.getPoiList();
				if (poiInfos != null && poiInfos.size() > 0) {
					PoiInfo info = poiInfos.get(0);
					mLocation = new Location();
					mLocation.name = info.name;
					mLocation.address = info.address;
					mLocation.latitude = info.location.latitude;
					mLocation.longitude = info.location.longitude;
					init();
				}
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// 正向地理编码结果不使用
		}
	};
}
