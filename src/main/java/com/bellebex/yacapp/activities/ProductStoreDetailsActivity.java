/*
 * Shows one store item and lets the user either book it or buy it as a package. onStart calls
 * initData, which asks the server for a supplier near mLocation. parserAdaptionData then requests
 * the item detail, and parserWareDetailedNetData sends message 97 so that invalidateView redraws
 * the screen. For home wares, the redraw fetches a one-comment preview, and "load more" appends
 * further pages to mList. For coupon packages, a popup picks the pay channel, then an order is
 * created, a charge is requested, and the charge is handed to a payment activity whose result
 * returns through onActivityResult.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.EvaluateNewAdapter;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CouponPackageOrder;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.Product4Create;
import com.bellebex.yacapp.domain.ServiceCommentList;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.UserEvaluation;
import com.bellebex.yacapp.domain.WareDetails;
import com.bellebex.yacapp.domain.WareProduct;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.LinearLayoutForListView;
import com.bellebex.yacapp.views.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductStoreDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * product_type from the intent is compared against these two values. Any other value matches
	 * neither branch in initView or invalidateView, so the layout keeps its XML defaults and no
	 * comments are loaded.
	 */
	private static String HOME_WARE_TYPE = "store_home_ware";
	private static String COUPON_PACKAGE_TYPE = "coupon_package";
	/**
	 * These codes are the msg.what values that Utils.get/post deliver to mHandler, and two of them
	 * double as activity request codes. They must stay distinct from the literal 96–99 codes in
	 * handleMessage, or responses would be routed to the wrong parser.
	 */
	private static final int GET_WARE_DETAILD_WHAT = 1;
	private static final int SUPPLIER_ADAPTION_WHAT = 2;
	private static final int GET_COMMENT_LIST_WHAT = 3;
	private static final int SELECT_ONE_CAR_WHAT = 4;
	private static final int COUPON_PACKAGE_CREATE_WHAT = 5;
	private static final int REQUEST_CODE_PAYMENT = 6;
	private AsyncHttpClient mClient;
	private View parentView;
	private Location mLocation;
	private Long mWare_id;
	private WareDetails mWareDetails;
	private PopupWindow mPopupWindow;
	private TextView not_price_tv;
	
	private String product_type;

	/**
	 * 接收服务器数据回调画面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case SUPPLIER_ADAPTION_WHAT:
				parserAdaptionData(content);
				break;
			case GET_WARE_DETAILD_WHAT:
				parserWareDetailedNetData(content);
				break;
			// 96 carries the charge string requested in createOrderCharge, and 97 is posted
			// locally once the ware detail is parsed. 98 and 99 share one failure path, which also
			// hides the load-more progress and text so the list doesn't stay stuck loading.
			case 96:// 支付凭证
				startZFBActivity(content);
				break;
			case 97:// 数据获取成功
				dismissDialog();
				invalidateView();
				break;
			case 98:
			case 99:// 数据获取或解析失败
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				loadMoreProgress.setVisibility(ProgressBar.GONE);
				loadMoreData.setVisibility(TextView.GONE);
				break;
			case GET_COMMENT_LIST_WHAT:
				// mLoadMore separates appending a page from replacing the list; initData resets it
				// to false.
				if (mLoadMore) {
					parserCommentListMore(content);
				} else {
					// Resetting to 0 makes the first "load more" ask for page 1 again at the
					// larger size. For example, after the one-item preview page, cur_page is 0;
					// loadMore raises it to 1 with page_size 10, so the appended list starts from
					// the first comment.
					cur_page = 0;
					parserCommentList(content);
				}
				break;
			case COUPON_PACKAGE_CREATE_WHAT:
				parserCouponPackageJson(content);
				break;
			default:
				break;
			}
		};
	};
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private ImageButton close_img;
	private ImageView ware_img;
	private RelativeLayout introduction_ll;
	private TextView ware_name_tv;
	private TextView brief_introduction_tv;
	private TextView ware_price_tv;
	private TextView repair_factory_address_tv;
	private TextView select_car_tv;
	private RelativeLayout select_car_rl;
	private TextView check_comment_tv;
	private LinearLayoutForListView product_comment_hll;
	private TextView product_price_bottom_tv;
	private Button now_settle_btn;
	private LinearLayout product_comments_ll;
	private Button settle_accounts_btn;
	private SupplierAdaption mSupplierAdaption;
	private RelativeLayout pick_car_tishi_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		mClient = new AsyncHttpClient();

		// When the extra is missing this is -1, and that value is sent unchanged in the adaptation
		// and detail requests.
		mWare_id = getIntent().getLongExtra("ware_id", -1);
		mLocation = (Location) getIntent().getSerializableExtra("location");
		// Falls back to an empty Location so initData can always read latitude and longitude.
		if (mLocation == null) {
			mLocation = new Location();
		}
		product_type = getIntent().getStringExtra("product_type");

		// The inflated root is kept because the payment popup is anchored to it in
		// openPayModelPop.
		parentView = LayoutInflater.from(this).inflate(
				R.layout.activity_product_store_details, null);
		setContentView(parentView);
		initView();
		registerBoradcastReceiver();
	}

	private RelativeLayout anim_rl;
	/**
	 * 支付方式标签
	 */
	private RadioGroup place_order_radiogroup;

	/**
	 * 初始化View控件
	 */
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		close_img = (ImageButton) findViewById(R.id.close_img);
		ware_img = (ImageView) findViewById(R.id.ware_img);
		introduction_ll = (RelativeLayout) findViewById(R.id.introduction_ll);
		ware_name_tv = (TextView) findViewById(R.id.ware_name_tv);
		brief_introduction_tv = (TextView) findViewById(R.id.brief_introduction_tv);
		ware_price_tv = (TextView) findViewById(R.id.ware_price_tv);
		repair_factory_address_tv = (TextView) findViewById(R.id.repair_factory_address_tv);
		select_car_tv = (TextView) findViewById(R.id.select_car_tv);
		select_car_rl = (RelativeLayout) findViewById(R.id.select_car_rl);
		product_comments_ll = (LinearLayout) findViewById(R.id.product_comments_ll);
		check_comment_tv = (TextView) findViewById(R.id.check_comment_tv);
		product_comment_hll = (LinearLayoutForListView) findViewById(R.id.product_comment_hll);
		product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv);
		settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn);
		// Setting even a null listener makes the bar clickable, so taps on it are consumed instead
		// of reaching views underneath.
		findViewById(R.id.bottom_rl).setOnClickListener(null);
		now_settle_btn = (Button) findViewById(R.id.now_settle_btn);
		pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl);

		back_ll.setVisibility(View.VISIBLE);
		actionbar_title_tv.setText(getString(R.string.product_details_str));
		
		back_ll.setOnClickListener(this);
		close_img.setOnClickListener(this);
		introduction_ll.setOnClickListener(this);
		select_car_rl.setOnClickListener(this);
		// Only coupon packages build the popup, so mPopupWindow, anim_rl, not_price_tv and
		// product_icon_img stay null for other types; the null checks in openPayModelPop and
		// invalidateView rely on this.
		if(COUPON_PACKAGE_TYPE.equals(product_type)){
			product_comments_ll.setVisibility(View.GONE);
			select_car_rl.setVisibility(View.GONE);
			now_settle_btn.setVisibility(View.VISIBLE);
			now_settle_btn.setOnClickListener(this);
			initPopupWindow();
			
			findViewById(R.id.details_home_ware_ll).setVisibility(View.GONE);
			findViewById(R.id.details_package_ll).setVisibility(View.VISIBLE);
		}else if(HOME_WARE_TYPE.equals(product_type)){
			// If a current car with a licence exists, its licence is shown and the pick-car hint
			// is hidden; otherwise the hint is shown so the user can open PickCarActivity.
			if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
				select_car_tv.setText(App.mCurrentCar.licence.toString());
				pick_car_tishi_rl.setVisibility(View.GONE);
			}else{
				pick_car_tishi_rl.setVisibility(View.VISIBLE);
			}
			pick_car_tishi_rl.setOnClickListener(this);
			product_comments_ll.setVisibility(View.VISIBLE);
			now_settle_btn.setVisibility(View.GONE);
			findViewById(R.id.details_home_ware_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.details_package_ll).setVisibility(View.GONE);

		}
		// mList is created here, before onStart runs initData, which clears it.
		loadMoreData = (TextView) findViewById(R.id.load_more_text);
		loadMoreData.setOnClickListener(this);
		loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
		mList = new ArrayList<UserEvaluation>();
	}

	@Override
	protected void onStart() {
		super
				.onStart();
		// Runs every time the activity becomes visible, including on return from car picking or
		// payment, so the supplier, detail and comment chain is fetched again and paging is reset
		// each time.
		initData();
	}

	/**
	 * Reached only through message 97, after parserWareDetailedNetData. It does nothing if the
	 * detail failed to parse, in which case the booking button never gets its listener.
	 */
	private void invalidateView() {
		if (mWareDetails != null) {
			// 主题图片
			if (mWareDetails.cover_img != null) {
				mImageLoader
						.displayImage(
								Utils2.getQiNiuImageUrl(this,
										mWareDetails.cover_img.raw_url, 0, 205),
								ware_img, mOptions);
			}
			// 名字
			ware_name_tv.setText(mWareDetails.ware_name);
			// 简介
			if (!TextUtils.isEmpty(mWareDetails.brief_introduction)) {
				brief_introduction_tv.setVisibility(TextView.VISIBLE);
				brief_introduction_tv
						.setText(mWareDetails.brief_introduction);
			}
			// 价格
			ware_price_tv.setText("￥" + mWareDetails.ware_mark_price);
			product_price_bottom_tv.setText("￥" + mWareDetails.ware_mark_price);
			// 立即预约
			settle_accounts_btn.setOnClickListener(this);
			// 产品评论列表
			if(HOME_WARE_TYPE.equals(product_type)){
				getProductComment();
			}else if(COUPON_PACKAGE_TYPE.equals(product_type)){
				if(product_icon_img != null && mWareDetails.cover_img != null){
					mImageLoader.displayImage(mWareDetails.cover_img.original_url, product_icon_img, mOptions);
				}
				
				if(not_price_tv != null){
					not_price_tv.setText(getString(R.string.price_str, mWareDetails.ware_mark_price));
				}
			}
		}
	}

	/**
	 * A page value of 0 is sent as 1. total_size is added only after a later page has reported it,
	 * since -1 means it is still unknown. The response arrives as GET_COMMENT_LIST_WHAT, and
	 * mLoadMore decides whether that response replaces or appends.
	 */
	private void getProductComment() {
		Map<String, String> map = new HashMap<String, String>();
		if (cur_page == 0) {
			cur_page = 1;
		}
		map.put("page", cur_page + "");
		map.put("page_size", mPageSize + "");
		map.put("product_ids",
				String.valueOf(mWareDetails.product_id));
		if (total_size != -1) {
			map.put("total_size", total_size + "");
		}
		Utils.get(this, mClient, "/order/service_comment/page_list.json", map,
				mHandler, GET_COMMENT_LIST_WHAT, true, true, null);
	}

	private Gson mGson;

	/**
	 * Starts the request chain and resets paging in the same call. Because the reset runs before
	 * any response arrives, the first comment request that invalidateView triggers uses page 1, a
	 * page size of 1 and no total_size.
	 */
	private void initData() {
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("ware_id", String.valueOf(mWare_id));
		map.put("latitude", String.valueOf(mLocation.latitude));
		map.put("longitude", String.valueOf(mLocation.longitude));
		String testUrl = null;
		Utils.get(this, mClient, "/supplier/adaption.json", map, mHandler,
				SUPPLIER_ADAPTION_WHAT, true, true, testUrl);

		mLoadMore = false;
		mPageSize = 1;
		cur_page = 1;
		total_size = -1;
		// Clearing here keeps pages from an earlier visit from being appended to again after
		// onStart reloads.
		mList.clear();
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
		case R.id.settle_accounts_btn:// 确认下单
			if (!judgeOpenLoginActivity()) {

				settleAccount();
			}
			break;
		case R.id.introduction_ll:// 查看详情
			openProductIntroduction();
			break;
		case R.id.select_car_rl:
			if (!judgeOpenLoginActivity()) {
				selectOneCar();
			}
			break;
		case R.id.load_more_text:
			loadMore();
			break;
		case R.id.now_settle_btn:
			if (!judgeOpenLoginActivity()) {
				openPayModelPop();
			}
			break;
		case R.id.pick_car_tishi_rl:
			openPickCarActivity();
			break;
		}
	}

	private void openPickCarActivity() {
		Intent intent = new Intent(ProductStoreDetailsActivity.this, PickCarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivityForResult(intent, 3);
	}

	/**
	 * 显示支付方式对话框
	 */
	private void openPayModelPop() {
		// Both views exist only when initView took the coupon-package branch, so this does nothing
		// for other product types.
		if (anim_rl != null && mPopupWindow != null) {
			Animation animationTranslate = AnimationUtils
					.loadAnimation(this, R.anim.activity_translate_in);
			anim_rl.startAnimation(animationTranslate);
			mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	private ImageView product_icon_img;

	/**
	 * Builds the pay-mode popup once. The views it stores in fields are used later: not_price_tv
	 * and product_icon_img are filled by invalidateView, and place_order_radiogroup is read by
	 * parserCouponPackageJson to choose the channel.
	 */
	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pay_model_pic_popup,
				null);

		anim_rl = (RelativeLayout) view.findViewById(R.id.anim_rl);
		// Tapping the animated container dismisses the popup, as the close icon does.
		anim_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_a)));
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
		final RadioButton wx_pay_rb = (RadioButton) view.findViewById(R.id.wx_pay_rb);
		final RadioButton zhifubao_pay_rb = (RadioButton) view.findViewById(R.id.zhifubao_pay_rb);
		
		// The checked option's text turns white and the other's turns to the common color; any id
		// other than the WeChat button styles the second option as chosen.
		place_order_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,int checkedId) {
						if (checkedId == R.id.wx_pay_rb) {
							wx_pay_rb.setTextColor(getResources().getColor(R.color.white));
							zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
						} else {
							wx_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
							zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.white));
						}
					}

				});
		view.findViewById(R.id.accounts_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The popup is dismissed before the order request starts, but the radio
						// group keeps its selection for parserCouponPackageJson.
						mPopupWindow.dismiss();
						settleCouponProductAccount();
					}
				});

	}

	// 生成套餐订单
	private void settleCouponProductAccount() {
		// The package id comes from the ware detail's product_id. supplier_id is added only when
		// the adaptation returned one. The response is handled by parserCouponPackageJson.
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("coupon_package_id",String.valueOf(mWareDetails.product_id));
		if(mSupplierAdaption != null && mSupplierAdaption.supplier_id != null){
			map.put("supplier_id",String.valueOf(mSupplierAdaption.supplier_id));
		}
		Utils.post(this, mClient, "/coupon_package_order/create.json", map,
				mHandler, COUPON_PACKAGE_CREATE_WHAT, true);
	}

	/**
	 * A parsed order leads straight to a charge request. The channel is "wx" only when the WeChat
	 * button is checked; any other state, including no selection (id -1), sends "alipay". A null
	 * parse goes to the shared failure path through message 98.
	 */
	private void parserCouponPackageJson(String content) {
		CouponPackageOrder couponPackageOrder = new Gson().fromJson(content,
				CouponPackageOrder.class);
		if(couponPackageOrder != null){
			String channel = "";
			if(place_order_radiogroup.getCheckedRadioButtonId() == R.id.wx_pay_rb){
				channel = "wx";
			}else{
				channel = "alipay";
			}
			createOrderCharge(channel,couponPackageOrder.coupon_package_order_id);
		}else{
			mHandler.sendEmptyMessage(98);
		}
	}
	
	/**
	 * The charge response is routed to message 96, which passes it unchanged to startZFBActivity.
	 */
	private void createOrderCharge(String channel, Long id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("body", "星途服务费用");
		map.put("subject", "星途服务费用");
		map.put("channel", channel);
		map.put("coupon_package_order_id", String.valueOf(id));
		Utils.post(this, mClient, "/coupon_package_order/charge.json", map,
				mHandler, 96, true);
	}

	/**
	 * The detail page is loaded in the in-app web view and is keyed only by the ware id.
	 */
	private void openProductIntroduction() {
		String url = "http://pay.shop.example/h5/store_item_detail.html?ware_id="+mWare_id;
		Intent intent = new Intent(this, MyWebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("url", url);
		intent.putExtra("title", getString(R.string.product_introduct_str));
		startActivity(intent);
	}

	// 产品预约下单
	private void settleAccount() {
		// Booking requires a current car. Otherwise, each ware product becomes one order line with
		// unit_count 1 and selection_mode 1. Its product_id goes into product_type, and the
		// supplier found by the adaptation is attached when there is one.
		if (App.mCurrentCar == null) {
			MyToast.makeText(
					ProductStoreDetailsActivity.this,
					R.color.pay_color,
					"请先选择车辆", 1000).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("product_name", ware_name_tv.getText().toString());
			// Logs an analytics event tagged with the displayed product name before the order
			// screen opens.
			MobclickAgent.onEvent(this, "YAC_IC_PlaceOrderClicked", map);;
			Order4Create order4Create = new Order4Create();
			List<Product4Create> product4Creates = new ArrayList<Product4Create>();
			if (mWareDetails != null && mWareDetails.ware_products != null
					&& mWareDetails.ware_products.size() > 0) {
				for (WareProduct item : mWareDetails.ware_products) {
					Product4Create product = new Product4Create();
					product.product_type = item.product_id;
					product.unit_count = 1;
					product.selection_mode = 1;
					product4Creates.add(product);
				}
			}

			order4Create.products = product4Creates;
			if (mSupplierAdaption != null) {
				order4Create.supplier_id = mSupplierAdaption.supplier_id;
			}

			Intent intent = new Intent(ProductStoreDetailsActivity.this, PlaceOrderActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
			intent.putExtra("order4create", order4Create);
			intent.putExtra("location", mLocation);
			intent.putExtra("service_type", "all");
			// The extra flag is set only when the ware name equals this exact string; any other
			// name leaves the extra absent.
			if ("洗车打蜡".equals(mWareDetails.ware_name)) {
				intent.putExtra("flag", true);
			}
			startActivity(intent);
		}
	}

	private void selectOneCar() {
		Intent intent = new Intent(ProductStoreDetailsActivity.this,
				MyCarActivity.class);
		// The result comes back under SELECT_ONE_CAR_WHAT and is handled in onActivityResult
		// together with request code 3.
		intent.putExtra("fromcode", 4);
		startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
	}
	
	/**
	 * Starts the payment screen by an explicit component built from this app's package name,
	 * passing the charge JSON under the payment SDK's charge key. The outcome returns with
	 * REQUEST_CODE_PAYMENT.
	 */
	protected void startZFBActivity(String data) {
		Intent intent = new Intent();
		String packageName = this.getPackageName();
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}

	/**
	 * 处理选择车辆及支付的返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 4 (MyCarActivity) and 3 (PickCarActivity) both return a "car" extra. It is
		// stored in the shared App.mCurrentCar, so settleAccount and later visits see the choice;
		// a car without a licence brings the hint back.
		if (requestCode == SELECT_ONE_CAR_WHAT || requestCode == 3 ) {
			if (resultCode == RESULT_OK) {
				App.mCurrentCar = (Car) data.getSerializableExtra("car");
				if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
					select_car_tv.setText(App.mCurrentCar.licence.toString());
					pick_car_tishi_rl.setVisibility(View.GONE);
				}else{
					pick_car_tishi_rl.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == REQUEST_CODE_PAYMENT) {
			// The progress dialog is dismissed first, whatever the outcome. A "success" result
			// opens the order-complete screen. "cancel" and every other result each show their own
			// non-cancelable prompt, and a cancelled activity result shows a plain alert.
			dismissDialog();
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// 处理支付结果
				if("success".equals(result)){
					startOkActivity(true);
				}else{
					CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
					mBuilder.setTitle(R.string.prompt);
					if("cancel".equals(result)){
						mBuilder.setMessage(R.string.times_card_cancel_pay_str);
					}else{
						mBuilder.setMessage(R.string.times_card_fail_pay_str);
					}
					mBuilder.setCancelable(false);
					mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					mBuilder.create().show();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showMsg("User canceled", "", "");
			}
		}
	}

	private void startOkActivity(boolean flag) {
		Intent intent = new Intent(this, PlaceOrderOKActivity.class);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	/**
	 * Non-empty parts are joined with newlines. For example, showMsg("User canceled", "", "")
	 * shows just that title text. msg1 and msg2 must not be null, because their lengths are read.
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
	 * Only the first array element is used as the supplier. The label falls back to the store
	 * string when the array is empty or has no supplier_id. The detail request is sent whatever
	 * happened, even after a JSON error, and carries supplier_id only when one was found.
	 */
	private void parserAdaptionData(String content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ware_id", String.valueOf(mWare_id));
		try {
			JSONArray array = new JSONArray(content);
			if (array.length() > 0) {
				mSupplierAdaption = mGson.fromJson(array.optString(0),
						SupplierAdaption.class);
				if (mSupplierAdaption != null
						&& mSupplierAdaption.supplier_id != null) {
					repair_factory_address_tv
							.setText(mSupplierAdaption.supplier_name);
					map.put("supplier_id",
							String.valueOf(mSupplierAdaption.supplier_id));
				} else {
					repair_factory_address_tv
							.setText(getString(R.string.yac_store_str));
				}
			} else {
				repair_factory_address_tv
						.setText(getString(R.string.yac_store_str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.get(this, mClient, "/store/ware/detail.json", map, mHandler,
				GET_WARE_DETAILD_WHAT, true, true);
	}

	private void parserWareDetailedNetData(String content) {
		// The result is passed back through the handler as message 97 instead of redrawing here; a
		// null parse then makes invalidateView do nothing.
		mWareDetails = mGson.fromJson(content, WareDetails.class);
		mHandler.sendEmptyMessage(97);
	}

	private TextView loadMoreData;
	private ProgressBar loadMoreProgress;
	// 分页参数
	private boolean mLoadMore = false;
	private int mPageSize = 1;
	private int cur_page = 1;
	private int total_page;
	private int total_size = -1;
	private EvaluateNewAdapter adapter;
	private List<UserEvaluation> mList;

	/**
	 * Replaces the list with a fresh adapter showing this page's items, and shows the total count
	 * in brackets. The load-more text is shown only when there are at least two pages, for example
	 * total_page 3 but not 1.
	 */
	private void parserCommentList(String content) {
		ServiceCommentList commentList = new Gson().fromJson(content,
				ServiceCommentList.class);
		if (commentList != null) {
			check_comment_tv.setText("(" + commentList.total_size + ")");

			if (commentList.total_page < 2) {
				loadMoreData.setVisibility(TextView.GONE);
			} else {
				loadMoreData.setVisibility(TextView.VISIBLE);
			}
			adapter = new EvaluateNewAdapter(this);
			adapter.setData(commentList.items);
			product_comment_hll.setAdapter(adapter);
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}

	/**
	 * Switches to 10 items per page and moves to the next page. The text is hidden and the
	 * progress shown until parserCommentListMore or the failure path hides the progress again.
	 */
	private void loadMore() {
		mPageSize = 10;
		mLoadMore = true;
		cur_page += 1;
		getProductComment();

		loadMoreProgress.setVisibility(ProgressBar.VISIBLE);
		loadMoreData.setVisibility(TextView.GONE);
	}

	/**
	 * Appends to mList and records total_size, so later requests send it. Load-more is hidden when
	 * the server's cur_page equals total_page. An empty or null page goes to message 98, which
	 * hides both load-more views.
	 */
	private void parserCommentListMore(String content) {
		loadMoreProgress.setVisibility(ProgressBar.GONE);
		ServiceCommentList commentList = new Gson().fromJson(content,
				ServiceCommentList.class);
		if (commentList != null && commentList.items.size() > 0) {
			mList.addAll(commentList.items);
			adapter.setData(mList);
			product_comment_hll.setAdapter(adapter);
			total_size = commentList.total_size;
			if (commentList.total_page == commentList.cur_page) {
				loadMoreData.setVisibility(TextView.GONE);
			} else {
				loadMoreData.setVisibility(TextView.VISIBLE);
			}
		} else {
			mHandler.sendEmptyMessage(98);
		}
	}
	
	@Override
	protected void onLoginReceive() {
		// After a login broadcast, the car label is refreshed, or cleared when there is no car,
		// and the whole data chain is reloaded.
		if(App.mCurrentCar != null && App.mCurrentCar.licence != null ){
			select_car_tv.setText(App.mCurrentCar.licence.toString());
		}else{
			select_car_tv.setText("");
		}
		initData();
	}
}
