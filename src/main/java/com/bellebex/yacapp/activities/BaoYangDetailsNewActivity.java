/*
 * Shows the detail page for the maintenance service (service type 11) and gathers car, workshop,
 * optional parts and delivery mode into an order before opening the order screen. On creation it
 * requests the nearest matching workshop, then that workshop's product list, then the
 * pickup/drive-in fees and the comment count; each reply comes back through mHandler, whose parser
 * starts the next request. Selections live in shared fields (App.mCurrentCar, mSupplierAdaption,
 * mServiceProductsDomain, serviceType), and the isChecked flags on the parsed products are the
 * single record of which optional parts are chosen. Prices are recomputed from those fields by
 * updateTotalPrice and setPrice whenever a selection or fee changes.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.bellebex.yacapp.utils.PopUtil;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.LinearLayoutForListView;
import com.bellebex.yacapp.views.MyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * 保养商品详情
 * 
 * 第一步：检查用户是否已选车
 * 第二步：检测是否有可选的维修厂
 * 第三步： 获取产品列表
 */
public class BaoYangDetailsNewActivity extends BaseProductActivity implements
		OnClickListener {

	/**
	 * Each "what" code routes one network reply in mHandler to its parser; SELECT_ONE_CAR_WHAT is
	 * also the request code for the car-picker activity result.
	 */
	private static final int SUPPLIER_ADAPTION_WHAT = 2;
	private static final int GET_COMMENT_LIST_WHAT = 3;
	private static final int SELECT_ONE_CAR_WHAT = 4;
	private static final int GET_PRODUCTS_CODE = 6;
	private static final int GET_CARS_WHAT = 7;
	private static final int SERVICE_PRODUCTS_WHAT = 8;

	private ImageView ware_img ; // 商品名称图标
	private TextView ware_name ; // 商品名称
	private TextView ware_price_tv; // 商品服务价格
	private TextView commodity_price_details ;// 服务价格细节
	private TextView product_price_tv ;// 产品选择页面的价格
	private TextView product_price_bottom_tv ;// 底部结算
	private TextView check_comment_tv ; // 查看评论
	private TextView repair_factory_address_tv ; // 选择的维修厂名称
	private Button settle_accounts_btn ;
	private Button pop_accounts_btn ;
	private TextView select_car_tv ;
	private TextView pop_select_car_tv ;
	private WebView mWebView ;
	private ListView product_listview ;
	private LinearLayoutForListView product_comment_hll ; // 显示评论
	private EvaluateNewAdapter adapter ;
	private TextView mMaintainTV1;
	private TextView mMaintainTV2;
	private TextView mMaintainTV3;
	private View popview;
	private View parentView;
	private AsyncHttpClient mClient ;
	private LinearLayout select_product_rl ;
	private MyListviewAdapter mPopAdapter ;
	private List<UserEvaluation> mList;
	private RelativeLayout select_car_rl ;
	private RelativeLayout commodity_shops_rl ;
	private RelativeLayout pick_car_tishi_rl ; // 选择车辆提示
	private TextView commodity_service_type ;
	private PopupWindow mPopupWindow;
	private Location mLocation;
	
	private RelativeLayout anim_rl ;
	
	private TextView actionbar_title_tv ;
	private RelativeLayout pick_service_rl ;
	private ImageView pick_servie_check_img ;
	private TextView pick_service_tv ;
	private RelativeLayout self_driving_service_rl ;
	private ImageView self_driving_service_price_check_img ;
	private TextView self_driving_service_tv ;
	private LinearLayout back_ll ;
	private ImageButton close_img ;

	private Gson mGson ;
	private ServiceProductsDomain mServiceProductsDomain ;
	private ServiceProduct keeperServiceProduct ; // 管家接车 服务
	private ServiceProduct selfServiceProduct ; // 自驾到店 服务
	private SupplierAdaption mSupplierAdaption ; // 可选的维修厂
	/**
	 * Runs on the main thread, so every parser below may touch views directly; msg.obj carries the
	 * raw response body as a String.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			String response = (String) msg.obj;
			switch (msg.what) {
			// 98 and 99 are failure codes: the progress dialog is closed and the body, which may
			// be null for an empty message, goes to the shared failure handler.
			case 98:
			case 99:
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(response);
				break;
			// 97 only closes the progress dialog and does nothing else.
			case 97 :
				
				 dismissDialog() ;
				 break ;
			case SERVICE_PRODUCTS_WHAT:
				
				parserServiceProductJson(response);
				break ;
			case SUPPLIER_ADAPTION_WHAT: // 获取可选维修厂
				
				parserAdaptionData(response);
				break;
			case GET_PRODUCTS_CODE: // 获取服务项目列表
				
				parserProductsJson(response);
				break;
			case GET_CARS_WHAT : // 获取用户车辆列表
				
				parserCarsJson(response) ;
				
				break ;
			case GET_COMMENT_LIST_WHAT: // 获取产品评论

				dismissDialog();
				// mLoadMore is false for the first comment request after each product load, which
				// only reads the total count, and true once the user has asked for more pages.
				if (mLoadMore) {

					parserCommentListMore(response);
				} else {

					parserCommentList(response);
					// Setting cur_page to 0 makes the next getProductComment turn it back into 1,
					// so loadMore's cur_page++ starts on page 1 with ten items instead of skipping
					// the single item already counted.
					cur_page = 0;
				}
				break;

			}
		};
	};
	/**
	 * Reset to false by getServiceProducts and set to true by loadMore; it decides which comment
	 * parser runs.
	 */
	private boolean mLoadMore = false;
	/**
	 * 1 for the count-only first request, 10 after loadMore.
	 */
	private int mPageSize = 1; // 加载更多的条数
	private int cur_page = 1;
	/**
	 * -1 means the total is not yet known and is then left out of the request;
	 * parserCommentListMore stores the server's total here.
	 */
	private int total_size = -1;
	private int total_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGson = new Gson();
		mClient = new AsyncHttpClient() ;
		// A missing "location" extra falls back to a default Location, so the latitude/longitude
		// sent to the workshop query are whatever that default holds.
		mLocation = (Location) getIntent().getSerializableExtra("location");

		if (mLocation == null) {

			mLocation = new Location();
		}
		// The inflated root is kept in parentView because the popup is later anchored to it in
		// openAccountPop.
		parentView =  LayoutInflater.from(this).inflate(R.layout.activity_commodity, null) ;
		setContentView(parentView);
		initView();
	
		// The popup must exist before any reply arrives, because updatePopView and setPrice write
		// into its views.
		initPopupWindow();
		/**
		 * 第一步：检查用户是否已选车
		 * 第二步：检测是否有可选的维修厂
		 * 第三步： 获取产品列表
		 */
		checkRepaireSupplier();
		// Registered here so that a later login reaches onLoginReceive, which restarts the
		// workshop check.
		registerBoradcastReceiver();
		
		// The "pick a car" hint is shown only when no current car with a licence is set.
		if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
			
			select_car_tv.setText(App.mCurrentCar.licence.toString()); 
			pick_car_tishi_rl.setVisibility(View.GONE);
		} else {
			
			pick_car_tishi_rl.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		
		back_ll = (LinearLayout) findViewById(R.id.back_ll) ;
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv) ;
		close_img = (ImageButton) findViewById(R.id.close_img) ;
		ware_img = (ImageView) findViewById(R.id.commodity_img);
		ware_name = (TextView) findViewById(R.id.commodity_service_name) ;
		// Image and title are fixed here; no reply ever changes them.
		ware_img.setImageResource(R.drawable.baoyangweixiu_img);
		ware_name.setText("维修保养") ;
		mWebView = (WebView) findViewById(R.id.commodity_web);
		ware_price_tv = (TextView) findViewById(R.id.commodity_price) ;
		commodity_price_details = (TextView) findViewById(R.id.commodity_price_details) ;
		repair_factory_address_tv = (TextView) findViewById(R.id.commodity_shop_type);
		select_car_tv = (TextView) findViewById(R.id.commodity_car);
		select_car_rl = (RelativeLayout) findViewById(R.id.commodity_choose_car_rl) ;
		select_product_rl = (LinearLayout) findViewById(R.id.commodity_service_rl);
		select_product_rl.setVisibility(View.VISIBLE);
		commodity_shops_rl = (RelativeLayout) findViewById(R.id.commodity_shops_rl) ;
		commodity_service_type = (TextView) findViewById(R.id.commodity_service_type) ;
		mMaintainTV1 = (TextView) findViewById(R.id.commodity_service_name1);
		mMaintainTV2 = (TextView) findViewById(R.id.commodity_service_name2);
		mMaintainTV3 = (TextView) findViewById(R.id.commodity_service_name3);
		
		// The three part-name views stay hidden until updatePopupServiceParts has checked parts to
		// show.
		mMaintainTV1.setVisibility(View.GONE);
		mMaintainTV2.setVisibility(View.GONE);
		mMaintainTV3.setVisibility(View.GONE);
		
		check_comment_tv = (TextView) findViewById(R.id.commodity_comments);
		pick_car_tishi_rl = (RelativeLayout) findViewById(R.id.pick_car_tishi_rl) ;
		product_price_bottom_tv = (TextView) findViewById(R.id.product_price_bottom_tv) ;
		settle_accounts_btn = (Button) findViewById(R.id.settle_accounts_btn) ;
		
		// The comment link is made visible now but gets its click listener only in
		// parserCommentList, and only when at least one comment exists.
		check_comment_tv.setVisibility(View.VISIBLE);
		back_ll.setVisibility(View.VISIBLE) ;
		actionbar_title_tv.setText(getString(R.string.product_details_str)) ;
		
		back_ll.setOnClickListener(this);
		close_img.setOnClickListener(this);
		if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
			
			select_car_tv.setText(App.mCurrentCar.licence.toString()); 
		}
		commodity_shops_rl.setOnClickListener(this);
		select_car_rl.setOnClickListener(this);
		select_product_rl.setOnClickListener(this);
		settle_accounts_btn.setOnClickListener(this);
		pick_car_tishi_rl.setOnClickListener(this);
		// mList gathers comments across load-more pages and is cleared whenever products are
		// fetched again.
		mList = new ArrayList<UserEvaluation>();
		adapter = new EvaluateNewAdapter(this);
		product_comment_hll = (LinearLayoutForListView) findViewById(R.id.product_comment_hll);
		String baseStringUrl = "http://baseimg.carcare.example/service_scene_1.html"; // 服务场景
		initWebView(mWebView, baseStringUrl);
		
	}
	/**
	 * 第二步 ：检测是否有可选的维修厂
	 */
	private void checkRepaireSupplier(){
		
		// The dialog opened here is closed only by handler codes 97, 98, 99 and the comment reply,
		// so the whole request chain runs behind it.
		myProgressDialog.show() ;
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("filter", "sitSort") ;
		map.put("latitude", String.valueOf(mLocation.latitude));
		map.put("longitude", String.valueOf(mLocation.longitude));
		// The same service type 11 is also sent with the product request and the workshop-list
		// screen, so all three describe the same service.
		map.put("service_type", String.valueOf(11));
		// Without a current car the query carries no car_model_type.
		if(App.mCurrentCar != null){
			
			map.put("car_model_type", String.valueOf(App.mCurrentCar.model_type)) ;
		}
		// The reply goes to parserAdaptionData, which always goes on to fetch products, even with
		// no workshop.
		Utils.get(BaoYangDetailsNewActivity.this, mClient, "/supplier/adaption.json", map, mHandler, SUPPLIER_ADAPTION_WHAT, true, true, null) ;
	}
	/**
	 * 获取商品评论列表
	 */
	private void getProductComment() {

		Map<String, String> map = new HashMap<String, String>();
		// A page of 0, left by the first comment reply, is raised to 1 here.
		if (cur_page == 0) {

			cur_page = 1;
		}
		map.put("page", "" + cur_page);
		map.put("page_size", "" + mPageSize);
		map.put("product_ids", getProductids());

		// The total is sent only after parserCommentListMore has learned it from an earlier page.
		if (total_size != -1) {

			map.put("total_size", "" + total_size);
		}

		// product_ids lists every product of the current product set, so comments reflect the
		// whole service and not only the checked parts.
		Utils.get(BaoYangDetailsNewActivity.this, mClient,
				"/order/service_comment/page_list.json", map,
				mHandler, GET_COMMENT_LIST_WHAT, true, true, null);
		
	}

	/**
	 * Some cases have no break on purpose: checkout continues into the order-popup case once a car
	 * is set, the car row shares the hint's handler, and both delivery-mode rows share
	 * selectServiceType.
	 */
	@Override
	public void onClick(View v) {
		
		Map<String, String> map ;
		switch (v.getId()) {
		case R.id.back_ll :
			
			finish() ;
			break;
		case R.id.close_img :
			
			closeActivities() ;
			break ;
		case R.id.settle_accounts_btn : // 结算
			
			// With no car, checkout shows a toast, shakes the car row and stops; with a car it
			// opens the same popup as the service row.
			if(App.mCurrentCar == null){
				
				MyToast.makeText(BaoYangDetailsNewActivity.this, R.color.pay_color, "请先选择车辆", 1000).show() ;
				Utils2.startShakeAnim(BaoYangDetailsNewActivity.this, select_car_rl) ;
				break ;
			}
			// 已选车辆时继续打开结算界面
		case R.id.commodity_service_rl:
			
			// judgeOpenLoginActivity comes from the base class; the popup opens and the analytics
			// event is logged only when it returns false.
			if(!judgeOpenLoginActivity()){
				
				openAccountPop();
					map = new HashMap<String, String>() ;
					map.put("product_name", ware_name.getText().toString()) ;
					MobclickAgent.onEvent(BaoYangDetailsNewActivity.this, "YAC_IC_PlaceOrderClicked", map);
					
			} 
			
			break;
		// No view in this class gets this listener, so this case runs only if another view with
		// that id is wired to this activity.
		case R.id.load_more_text:
			
			loadMore(); // 加载更多评论
			
			break;
		case R.id.commodity_comments: // 查看评论
			
			Intent intent = new Intent(BaoYangDetailsNewActivity.this, UserEvaluateActivity.class) ;
			intent.putExtra("product_ids", getProductids()); 
			startActivity(intent);
			break;
		// The workshop list is queried with the same position, sort key, car model and service
		// type 11 as checkRepaireSupplier.
		case R.id.commodity_shops_rl : // 打开推荐的维修厂列表
			
			startActivity(SuppliersChoiceActivity.makeIntent(
					BaoYangDetailsNewActivity.this, null, mLocation.latitude, mLocation.longitude,
					"sitSort", App.mCurrentCar == null ? null : String.valueOf(App.mCurrentCar.model_type), String.valueOf(11)));
			
			break ;
		case R.id.commodity_choose_car_rl:
			
		case R.id.pick_car_tishi_rl:
			// A logged-out user is sent to VerifyActivity with request code 88; a successful login
			// comes back in onActivityResult and loads the user's cars.
			if (Utils2.isLogin()) {
				selectOneCar();
			} else {
				Intent verifyIntent = new Intent(BaoYangDetailsNewActivity.this,
						VerifyActivity.class);
				startActivityForResult(verifyIntent, 88);
			}
			break;
		case R.id.commodity_service_type_rl : // 服务方式
			
			openServiceTypePop() ;
			break ;
		// Both rows exist only after openServiceTypePop has built popview and the dialog, so
		// selectServiceType can rely on them.
		case R.id.pick_service_rl : // 管家接车
			
		case R.id.self_driving_service_rl: // 自驾到店

			selectServiceType(v.getId()) ;
			
			break ;
		}
	}
	/**
	 * 接收可选的维修厂
	 * @param event
	 */
	@Subscribe
	public void onMessageEvent(CommodityEvent event) {
		
		// A workshop chosen elsewhere replaces the current one and restarts the product request,
		// which also resets the comment state.
		mSupplierAdaption = event.getAdaption();
		getServiceProducts(mSupplierAdaption) ;
	}
	
	/**
	 * 打开车辆选择列表
	 */
	private void openPickCarActivity() {
		
		// Request code 3 is handled in onActivityResult the same way as SELECT_ONE_CAR_WHAT.
		Intent intent = new Intent(BaoYangDetailsNewActivity.this,
				PickCarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 3);
	}

	/**
	 * 设置PopupWindow的一些属性
	 */
	private void initPopupWindow() {
		
		// The popup is built once and reused; updatePopView refreshes its contents after each
		// product reply.
		mPopupWindow = new PopupWindow(this);

		// 设置popupWindow 要显示的View
		View view = getLayoutInflater().inflate(R.layout.popup_baoyang_service, null);
		// anim_rl fills the popup, so a tap anywhere on it dismisses the popup, like the close
		// button below.
		anim_rl = (RelativeLayout) view.findViewById(R.id.anim_rl) ;
		anim_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 关闭
				if (mPopupWindow != null && mPopupWindow.isShowing()) {

					mPopupWindow.dismiss();
				}
			}
		});
		product_price_tv = (TextView) view.findViewById(R.id.product_price_tv) ;
		pop_select_car_tv = (TextView) view.findViewById(R.id.pop_select_car_tv);
		product_listview = (ListView) view
				.findViewById(R.id.product_listview);
		
		// Starts with an empty list so getCount works before the first product reply.
		mPopAdapter = new MyListviewAdapter(BaoYangDetailsNewActivity.this, new ArrayList<ServicePartDomain>()) ;
		product_listview.setAdapter(mPopAdapter) ;
		pop_accounts_btn = (Button) view
				.findViewById(R.id.accounts_btn);
		
		view.findViewById(R.id.close_pop_img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 关闭
				if (mPopupWindow != null && mPopupWindow.isShowing()) {

					mPopupWindow.dismiss();
				}
			}
		});

		
		// Full-screen size, focus and outside-touch let the popup cover the page and take back/tap
		// events.
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 设置背景颜色,一定要设置背景好popupWindow 才能响应触屏和按键事件
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent_a)));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);
		mPopupWindow.setAnimationStyle(R.style.mypopup_anim) ;
	}
	/**
	 * 更新Popview
	 */
	private void updatePopView(){
		
		// The car line in the popup is updated only when a car with a licence exists; otherwise
		// the old text stays.
		if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
			
			pop_select_car_tv.setText(App.mCurrentCar.brand+"  "+App.mCurrentCar.licence.toString());
		}
		// The adapter gets the same list object as mServiceProductsDomain.optional_products, so
		// checks toggled in the list change the products that updateTotalPrice and settleAccount
		// read.
		mPopAdapter.updateData(mServiceProductsDomain.optional_products) ;
		updateTotalPrice() ;
		// The listener is replaced on each update; settleAccount does its own checks before
		// dismissing.
		pop_accounts_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				settleAccount() ;
				mPopupWindow.dismiss() ;
			}
		});
	}
	/**
	 * 结算
	 */
	private void settleAccount(){
		
		// Stops with a toast when there is no car, or when pickup is chosen but its fee product
		// has not arrived.
		if(App.mCurrentCar == null){
			
			MyToast.makeText(BaoYangDetailsNewActivity.this, R.color.pay_color, "请先选择车辆", 1000).show() ;
		} else if("keeper".equals(serviceType) && keeperServiceProduct == null){
			
			MyToast.makeText(BaoYangDetailsNewActivity.this, R.color.pay_color, "请选择服务方式", 1000).show() ;
		} else {
			
			// Builds the order lines: every required product, then each checked optional product
			// with its part_type, then at most one delivery-mode product; each line uses
			// selection_mode 1.
			Order4Create order4Create = new Order4Create()  ;
			List<Product4Create> product4Creates = new ArrayList<Product4Create>() ;
			Product4Create product4Create ;
			if(mServiceProductsDomain != null && mServiceProductsDomain.required_products.size() > 0){
				
				for (ServiceProduct product : mServiceProductsDomain.required_products) {
					
					product4Create = new Product4Create() ;
					product4Create.product_type = product.product_type ;
					product4Create.unit_count = product.unit_count ;
					product4Create.selection_mode = 1 ;
					
					product4Creates.add(product4Create) ;
				}
			}
			
			// Unchecked optional products are left out, so unticking a part in the popup removes
			// it from the order.
			if(mServiceProductsDomain != null && mServiceProductsDomain.optional_products.size() > 0){
				
				for (ServicePartDomain servicePartDomain : mServiceProductsDomain.optional_products) {
					
					for (ServiceProduct product : servicePartDomain.products) {
						
						if(product.isChecked){
							
							product4Create = new Product4Create() ;
							product4Create.part_type = servicePartDomain.part_type ;
							product4Create.product_type = product.product_type ;
							product4Create.unit_count = product.unit_count ;
							product4Create.selection_mode = 1 ;
							
							product4Creates.add(product4Create) ;
						}
					}
				}
			}
			// 增加服务方式的商品
			Product4Create product4Create2 = null;
			// The delivery line is added only if the reply from getServiceProduct held a product
			// of the chosen type; a "self" order without one goes out with no delivery line.
			if("keeper".equals(serviceType) && keeperServiceProduct != null){
				
				product4Create2 = new Product4Create() ;
				product4Create2.product_type = keeperServiceProduct.product_type ;
				product4Create2.unit_count = keeperServiceProduct.unit_count ;
				product4Create2.selection_mode = 1 ;
				
				
			} else if ("self".equals(serviceType) && selfServiceProduct != null){
				
				product4Create2 = new Product4Create();
				product4Create2.product_type = selfServiceProduct.product_type;
				product4Create2.unit_count = selfServiceProduct.unit_count;
				product4Create2.selection_mode = 1;
			}
			
			if(product4Create2 != null){
				
				product4Creates.add(product4Create2) ;
			}
			order4Create.products = product4Creates ;
			order4Create.service_type = serviceType ;
			// Without a workshop the order has no supplier_id; the null supplier is still passed
			// as an extra.
			if(mSupplierAdaption != null){
				
				order4Create.supplier_id = mSupplierAdaption.supplier_id ;
			}
			// SINGLE_TOP reuses an order screen already on top of the stack instead of stacking a
			// second one.
			Intent intent = new Intent(BaoYangDetailsNewActivity.this, PlaceOrderActivity.class) ;
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
			intent.putExtra("order4create", order4Create) ;
			intent.putExtra("location", mLocation) ;
			intent.putExtra("service_type", serviceType) ;
			intent.putExtra("supplier", mSupplierAdaption) ;
			startActivity(intent) ;
		}
	}
	/**
	 * 重新计算总价格
	 * 应该服务项目与服务方式的价格组成
	 */
	protected void updateTotalPrice() {
		
		// Fills productPrice only; setPrice adds the delivery fee. Example: a required item at 100
		// × 2 plus 30 labour gives 230, a checked part at 50 × 1 plus 20 labour adds 70, so
		// productPrice becomes 300.0.
		double totalPrice = 0 ;
		StringBuffer buffer = new StringBuffer() ;
		List<String> mParts = new ArrayList<String>() ;
		if(mServiceProductsDomain != null && mServiceProductsDomain.required_products != null){
			
			for (ServiceProduct product : mServiceProductsDomain.required_products) {
				
				// Labour is added once per product, not per unit.
				totalPrice += product.price * product.unit_count + product.labour_price ; // 单价产品费+产品工时费
				
			}
		}
		
		if(mServiceProductsDomain != null && mServiceProductsDomain.optional_products != null){
			
			for (ServicePartDomain servicePartDomain : mServiceProductsDomain.optional_products) {
				
				for (ServiceProduct product : servicePartDomain.products) {
		
					if(product.isChecked){
						
						totalPrice += (product.price * product.unit_count + product.labour_price) ;
						buffer.append(product.product_name).append(" ") ;
						mParts.add(product.product_name) ;
					}
				}
			}
			// Called only when optional_products exists; the names passed are the checked parts in
			// list order.
			updatePopupServiceParts(mParts) ;
		}

		// setPrice reads productPrice and serviceType, so it must run after both are up to date.
		productPrice = totalPrice ;
		setPrice() ;
	}
	
	/**
	 * Shows at most three part names; with four or more, a fourth view is made visible without
	 * text, and with none the hint asks the user to pick items.
	 */
	private void updatePopupServiceParts(List<String> parts){
		
		// 拼接服务部分
		mMaintainTV1.setVisibility(View.GONE);
		// All four views are hidden first so a shorter list leaves none of the earlier names
		// visible.
		mMaintainTV2.setVisibility(View.GONE);
		mMaintainTV3.setVisibility(View.GONE);
		findViewById(R.id.commodity_service_name4).setVisibility(View.GONE);
		if (parts.size() > 0) {
			((TextView)findViewById(R.id.commodity_service_hint)).setText("");
			mMaintainTV1.setVisibility(View.VISIBLE);
			mMaintainTV1.setText(parts.get(0));
			if (parts.size() > 1) {
				mMaintainTV2.setVisibility(View.VISIBLE);
				mMaintainTV2.setText(parts.get(1));
				if (parts.size() > 2) {
					mMaintainTV3.setVisibility(View.VISIBLE);
					mMaintainTV3.setText(parts.get(2));
					// Example: five parts show the first three names plus the fourth view.
					if (parts.size() > 3) {
						findViewById(R.id.commodity_service_name4).setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			((TextView)findViewById(R.id.commodity_service_hint)).setText("请选择服务项目");
		}
	}
	/**
	 * 打开结算界面
	 */
	private void openAccountPop()
	{
		// The slide-in animation runs on the popup's inner layout, and the popup is then shown at
		// the bottom of the page root.
		Animation animationTranslate = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
		anim_rl.startAnimation(animationTranslate);
		mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 跳转到我的车辆页
	 */
	private void selectOneCar() {
		
		// The picker result comes back under SELECT_ONE_CAR_WHAT in onActivityResult.
		Intent intent = new Intent(BaoYangDetailsNewActivity.this, MyCarActivity.class);
		// "fromcode" tells MyCarActivity it was opened to pick a car.
		intent.putExtra("fromcode", SELECT_ONE_CAR_WHAT) ;
		startActivityForResult(intent, SELECT_ONE_CAR_WHAT);
	}

	/**
	 * Handles login (88) and car-picker results (3 and SELECT_ONE_CAR_WHAT); other codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		Car car = null;
		// After a successful login, the user's cars are fetched and the last one becomes current.
		if(requestCode == 88 && resultCode == Activity.RESULT_OK){
			
			checkUserHasCars();
		} else if (requestCode == SELECT_ONE_CAR_WHAT || requestCode == 3) {

			// A picker that is cancelled can still yield a car: if MyCarActivity recorded a newly
			// added car in its static newCar, that car is used; with none, nothing changes.
			if (resultCode == Activity.RESULT_OK) {

				car = (Car) data.getSerializableExtra("car"); // 当前选中车辆
				App.mCurrentCar = car;
			} else {
				if (MyCarActivity.newCar == null) { // 用户没有添加

					return;
				}
				car = MyCarActivity.newCar; // 用户添加了新车辆
				App.mCurrentCar = car;
			}
			// A car from the picker may be null; then the hint is shown again and no product
			// request is made.
			if (App.mCurrentCar != null) {

				select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
				pick_car_tishi_rl.setVisibility(View.GONE);
				// Products depend on the car model, so they are fetched again with the current
				// workshop, which also resets the comment paging.
				getServiceProducts(mSupplierAdaption);// 车辆更改后重新获取产品列表
			} else {

				pick_car_tishi_rl.setVisibility(View.VISIBLE);
			}
		}
	}
	/*
	 * 检查用户是否有车
	 */

	private void checkUserHasCars() {

		Map<String, String> map = new HashMap<String, String>();
		// App.mCarUser must be set, which holds here because this runs only after a successful
		// login result.
		map.put("car_user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(BaoYangDetailsNewActivity.this, mClient,
				"/cars.json", map, mHandler, GET_CARS_WHAT, true);
	}
	/**
	 * 解析所有的车辆
	 * @param response
	 */
	private void parserCarsJson(String response) {
		
		// The raw list is cached in preferences under "cars_data_sp" before it is parsed.
		mSP.edit().putString("cars_data_sp", response).commit();
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Car>>() {
		}.getType();
		List<Car> temp = gson.fromJson(response, listType);
		if (null != temp && temp.size() > 0) { // 有车辆

			// The last car in the reply becomes current, and products are fetched again for it.
			App.mCurrentCar = temp.get(temp.size() - 1);
			select_car_tv.setText(App.mCurrentCar.licence != null ? App.mCurrentCar.licence.toString() : "");
			pick_car_tishi_rl.setVisibility(View.GONE);
			getServiceProducts(mSupplierAdaption);
		} else { // 用户还没有添加车辆 --> 提示添加车辆

			// An empty or unparsable list sends the user to the car screen to add one.
			selectOneCar();
		}
	}
	/**
	 * 解析产品列表
	 * @param reponse
	 */
	private void parserProductsJson(String reponse){
		
		// On a null parse the else branch sends code 98 with no message object.
		mServiceProductsDomain = mGson.fromJson(reponse, ServiceProductsDomain.class) ; // 产品
		if(mServiceProductsDomain != null){
			
			if(mServiceProductsDomain.optional_products != null && mServiceProductsDomain.optional_products.size() > 0){ // 有可选产品
				
				for (ServicePartDomain servicePartDomain : mServiceProductsDomain.optional_products) {
					// 默认选中每个部分的第一个产品
					for(int i = 0 ; i < servicePartDomain.products.size() ; i++){
						
						// Only index 0 of each part starts checked, so a fresh reply replaces any
						// earlier choices with the first product of every part.
						if(i == 0 ){
							
							servicePartDomain.products.get(i).isChecked = true ;
						}else{
							
							servicePartDomain.products.get(i).isChecked = false ;
						}
					}
					
				}
			} else if(mSupplierAdaption != null && mServiceProductsDomain.optional_products != null
					&& mServiceProductsDomain.optional_products.size() == 0){ // 该维修厂没有可选产品 --> 不指定维修厂重新获取
				
				// If the workshop has an empty optional list, the workshop is dropped and the
				// request is sent once more without supplier_id; a second empty reply then falls
				// through, because mSupplierAdaption is null.
				mSupplierAdaption = null ;
				getServiceProducts(mSupplierAdaption) ;
				return ;
			}
			// With no workshop the row shows the generic store name, and the delivery mode is
			// locked to pickup by removing its click handler and arrow.
			if(mSupplierAdaption != null){ // 选择了维修厂 --> 显示维修厂名称
				
				repair_factory_address_tv.setText(mSupplierAdaption.supplier_name);
			}else{ // 未选择维修厂  --> 服务方式默认为为管家接车
				
				serviceType = "keeper" ;
				repair_factory_address_tv.setText(getString(R.string.yac_store_str));
				findViewById(R.id.commodity_service_type_rl).setOnClickListener(null) ;
				findViewById(R.id.right_arrow_img1).setVisibility(View.GONE) ;
			}
			
			// A "comprehensive" workshop is also locked to pickup; any other workshop gets the
			// delivery-mode picker, and parserServiceProductJson later defaults it to drive-in.
			if(mSupplierAdaption == null || "comprehensive".equals(mSupplierAdaption.supplier_mold)){ // 未选择维修厂或综合维修厂 --> 仅管家接车
				
				serviceType = "keeper" ;
				findViewById(R.id.commodity_service_type_rl).setOnClickListener(null) ;
				findViewById(R.id.right_arrow_img1).setVisibility(View.GONE) ;
			} else { // 其他维修厂 --> 允许切换服务方式
				
				findViewById(R.id.commodity_service_type_rl).setOnClickListener(this) ;
				findViewById(R.id.right_arrow_img1).setVisibility(View.VISIBLE) ;
			}
			// Order matters: updatePopView sets productPrice, then the fee request and the
			// comment-count request go out with the new product ids.
			updatePopView() ;
			getServiceProduct();
			getProductComment() ;
			
		} else {
			
			mHandler.sendEmptyMessage(98) ;
		}
	}
	
	/**
	 * 解析评论列表
	 * 
	 * @param result
	 */
	private void parserCommentList(String result) {

		// Only the header count is updated here; the comment list itself is filled by
		// parserCommentListMore.
		ServiceCommentList serviceCommentList = new Gson().fromJson(result,
				ServiceCommentList.class);

		// With zero comments the link keeps its default text and gets no click handler.
		if (serviceCommentList != null
				&& serviceCommentList.total_size.intValue() > 0) {

			check_comment_tv.setText("商品评价  ("
					+ serviceCommentList.total_size + ")");
			check_comment_tv.setOnClickListener(this);
		}
	}

	/**
	 * 解析加载更多评论
	 * 
	 * @param result
	 */
	private void parserCommentListMore(String result) {

		ServiceCommentList serviceCommentList = new Gson().fromJson(result,
				ServiceCommentList.class);

		// Items are appended to mList, so each load-more page extends the list shown.
		if (serviceCommentList != null && serviceCommentList.items.size() > 0) {

			mList.addAll(serviceCommentList.items);
			adapter.setData(mList);
			product_comment_hll.setAdapter(adapter);
			// Stored so that later page requests pass the known total back to the server.
			total_size = serviceCommentList.total_size;
		} else {

			// An empty page is reported through failure code 98 with no message object.
			mHandler.sendEmptyMessage(98);
		}
	}
	/**
	 * 加载更多评论
	 */
	private void loadMore() {

		// Moves from the count-only page size of 1 to pages of 10; the first call asks for page 1,
		// since the first reply left cur_page at 0.
		mPageSize = 10; // 每页的条数
		cur_page++;
		mLoadMore = true;
		getProductComment();
	}
	/**
	 * 获取所有服务项目的产品id
	 * @return
	 */
	private String getProductids(){
		
		// Collects product_type from every required product and every optional product, checked or
		// not.
		List<Long> productids = new ArrayList<Long>() ;
		if(mServiceProductsDomain != null && mServiceProductsDomain.required_products != null){
			
			for (ServiceProduct product : mServiceProductsDomain.required_products) {
				
				productids.add(product.product_type) ;
			}
		}
		
		if(mServiceProductsDomain != null && mServiceProductsDomain.optional_products != null){
			
			for (ServicePartDomain servicePartDomain : mServiceProductsDomain.optional_products) {
				
				for (ServiceProduct product : servicePartDomain.products) {
					
					productids.add(product.product_type) ;
				}
			}
		}
		
		// Joins the ids with commas and no trailing comma: ids 5, 7 and 9 give "5,7,9"; no
		// products give an empty string.
		StringBuffer buffer = new StringBuffer() ;
		for(int i = 0 ; i < productids.size() ; i++){
			
			buffer.append(productids.get(i)) ;
			if(i < productids.size() - 1){
				
				buffer.append(",") ;
			}
		}
		
		return buffer.toString() ;
	}
	
	/**
	 * 解析合适的维修厂
	 * @param body
	 */
	private void parserAdaptionData(String body){
		
		// Only the first element of the reply is used; a parse error is printed and otherwise
		// ignored.
		try {
			JSONArray jsonArray = new JSONArray(body) ;
			// An empty array leaves mSupplierAdaption as it was: null on the first load, or the
			// earlier workshop when run again after login.
			if(jsonArray.length() > 0){
				
				mSupplierAdaption = mGson.fromJson(jsonArray.optString(0),  SupplierAdaption.class) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs on success and failure alike, so products are always requested, with or without
		// supplier_id.
		getServiceProducts(mSupplierAdaption) ;
	}
	/**
	 * 获取该次保养的项目列表
	 * @param adaption
	 */
	private void getServiceProducts(SupplierAdaption adaption) {
		
		// 产品重新获取后评论也从头加载: 先取总数, 加载更多从第1页开始
		mLoadMore = false;
		// Page size 1 makes the first comment request fetch only the total count.
		mPageSize = 1;
		cur_page = 1;
		total_size = -1;
		mList.clear();
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("service_type", String.valueOf(11)) ;
		
		if(App.mCurrentCar != null){
			
			map.put("car_model_type", String.valueOf(App.mCurrentCar.model_type)) ;
		}
		
		// A workshop without an id is treated the same as none.
		if(adaption != null && adaption.supplier_id != null){
			
			map.put("supplier_id", String.valueOf(adaption.supplier_id)) ;
		}
		
		// The reply is handled by parserProductsJson under GET_PRODUCTS_CODE.
		Utils.get(BaoYangDetailsNewActivity.this, mClient, "/products.json", map, mHandler, GET_PRODUCTS_CODE, true, true) ;
	}
	
	/**
	 * Called by the base class when a login broadcast arrives; the car label is refreshed and the
	 * whole chain restarts from the workshop check.
	 */
	@Override
	protected void onLoginReceive() {
		
		if(App.mCurrentCar != null && App.mCurrentCar.licence != null){
			
			select_car_tv.setText(App.mCurrentCar.licence.toString());
		} else {
			
			select_car_tv.setText("");
		}
		checkRepaireSupplier();
	}
	/**
	 * 获取管家接车 自驾到店的价格
	 */
	private void getServiceProduct(){
		
		// Fetches the fees for both delivery modes at once, tied to the workshop when one with an
		// id is set.
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", "all") ;
		if(mSupplierAdaption != null && mSupplierAdaption.supplier_id != null){
			map.put("supplier_id", String.valueOf(mSupplierAdaption.supplier_id)) ;
		}
		// The reply is handled by parserServiceProductJson.
		Utils.get(BaoYangDetailsNewActivity.this, mClient, "/service_products.json", map, mHandler, SERVICE_PRODUCTS_WHAT, true) ;
	}
	/**
	 * Both fees stay 0.0 until the service-products reply arrives, so prices shown before then
	 * leave out the delivery fee.
	 */
	private double keepPrice = 0.0 ; // 管家接车
	private double selfPrice = 0.0 ; //  自驾到店 
	/**
	 * Only "keeper" and "self" are ever assigned; setPrice treats anything other than "keeper" as
	 * drive-in.
	 */
	private String serviceType = "keeper" ; // 默认管家接车
	
	/**
	 * Keeps the last product of each type "keeper" and "self" from the reply, with its price, for
	 * setPrice and settleAccount.
	 */
	private void parserServiceProductJson(String result){
		
		Gson gson = new Gson() ;
		
		Type listType = new TypeToken<List<ServiceProduct>>() {
		}.getType();
		List<ServiceProduct> serviceProducts = gson.fromJson(result, listType) ;
		// A null parse sends code 98 with a fixed error text instead of updating prices.
		if(serviceProducts != null){
			
			for (ServiceProduct product : serviceProducts) {
				
				if("keeper".equals(product.service_type)){
					
					keeperServiceProduct = product ;
					keepPrice = product.price ;
				} else if("self".equals(product.service_type)){
					
					selfServiceProduct = product ;
					 selfPrice = product.price ;
				}
			}
			
			// This runs on every service-products response. It sets "self" again whenever a
			// supplier with an id is present, replacing the type chosen earlier; a "comprehensive"
			// supplier stays "keeper".
			if(mSupplierAdaption != null && mSupplierAdaption.supplier_id != null
					&& !"comprehensive".equals(mSupplierAdaption.supplier_mold)){ // 有维修厂 -- > 默认自驾到店
				
				serviceType= "self" ;
			}
			// Re-renders the prices with the new fees and possibly the new default mode.
			setPrice() ;
		} else {
			
			// The message text is passed to the failure handler as msg.obj.
			Message msg = mHandler.obtainMessage() ;
			msg.obj = "解析服务费出错" ;
			msg.what = 98 ;
			mHandler.sendMessage(msg) ;
		}
	}
	/**
	 * Set only by updateTotalPrice; covers items and parts, not the delivery fee.
	 */
	private double productPrice = 0.0 ; // 服务项目总价格
	/**
	 * 设置价格
	 * 总价格 = 服务项目 + 服务方式
	 */
	private void setPrice(){
		
		// Example: productPrice 300.0 with pickup fee 40.0 shows 340.0 as the total and
		// "300.0+40.0(…费)" as the breakdown, using double's default text form.
		StringBuffer buffer = new StringBuffer() ;
		double totalPrice ;
		// The pickup branch is taken only for the "keeper" value; every other value uses the
		// drive-in fee.
		if(serviceType == "keeper"){ // 管家接车
			
			totalPrice = productPrice + keepPrice ;
			commodity_service_type.setText("管家接车(￥"+keepPrice+")") ;
			buffer.append(productPrice).append("+").append(keepPrice)
			.append("(").append(getString(R.string.keeper_pickcar_service_str)).append("费)") ;
		}else{ // 自驾到店
			
			totalPrice = productPrice + selfPrice ;
			commodity_service_type.setText("自驾到店(￥"+selfPrice+")") ;
			buffer.append(productPrice).append("+").append(selfPrice)
			.append("(").append(getString(R.string.self_go_store_service_str)).append("费)") ;
		}
		// The same total goes into the page price, the popup price and the bottom bar so they
		// always agree.
		ware_price_tv.setText(String.valueOf(totalPrice));
		commodity_price_details.setText(buffer.toString());
		commodity_price_details.setVisibility(View.VISIBLE) ;
		product_price_tv.setText("￥"+ String.valueOf(totalPrice)) ;
		product_price_bottom_tv.setText("￥"+ String.valueOf(totalPrice)) ;
	}
	/**
	 * 打开服务方式页面
	 */
	private void openServiceTypePop(){
		
		// The view and dialog are built once and reused. The fees and check images are refreshed
		// on every open.
		if(popview == null){
			
			popview = LayoutInflater.from(BaoYangDetailsNewActivity.this).inflate(R.layout.pop_choose_service_type, null) ;
			pick_service_rl = (RelativeLayout) popview.findViewById(R.id.pick_service_rl) ;
			self_driving_service_rl = (RelativeLayout) popview.findViewById(R.id.self_driving_service_rl) ;
			pick_servie_check_img = (ImageView) popview.findViewById(R.id.pick_servie_check_img) ;
			self_driving_service_price_check_img = (ImageView) popview.findViewById(R.id.self_driving_service_price_check_img) ;
			pick_service_tv = (TextView) popview.findViewById(R.id.pick_service_tv) ;
			self_driving_service_tv = (TextView) popview.findViewById(R.id.self_driving_service_tv) ;
			pick_service_rl.setOnClickListener(this) ;
			self_driving_service_rl.setOnClickListener(this) ;
		}
		// Fee labels are rewritten on each open because the fees may have changed since the dialog
		// was built.
		pick_service_tv.setText("管家接车(￥"+keepPrice + ")");
		self_driving_service_tv.setText("自驾到店(￥"+selfPrice+")");
		
		// The check marks follow the current serviceType, including a default set by a reply.
		if(serviceType.equals("self")){ // 自驾到店
			
			pick_servie_check_img.setImageResource(R.drawable.icon_no_check) ;
			self_driving_service_price_check_img.setImageResource(R.drawable.icon_checked) ;
		}else {
			
			pick_servie_check_img.setImageResource(R.drawable.icon_checked) ;
			self_driving_service_price_check_img.setImageResource(R.drawable.icon_no_check) ;
		}
		// The dialog wraps popview once; later opens show the same instance.
		if(dialog == null){
			
			CustomDialog.Builder builder = new CustomDialog.Builder(BaoYangDetailsNewActivity.this);
			builder.setAllContentView(popview)
			.setCancelable(true);
			
			dialog = builder.create() ;
		}
		dialog.show() ;
		
	}
	/**
	 * Built on the first openServiceTypePop call; selectServiceType relies on it already existing.
	 */
	CustomDialog dialog ;
	/**
	 * 选择服务方式
	 * @param id
	 */
	private void selectServiceType(int id){
		
		// Any id other than the drive-in row counts as pickup.
		if(id == R.id.self_driving_service_rl){ // 自驾到店
			
			serviceType = "self" ;
			pick_servie_check_img.setImageResource(R.drawable.icon_no_check) ;
			self_driving_service_price_check_img.setImageResource(R.drawable.icon_checked) ;
		}else{ // 管家接车
			
			serviceType = "keeper" ;
			pick_servie_check_img.setImageResource(R.drawable.icon_checked) ;
			self_driving_service_price_check_img.setImageResource(R.drawable.icon_no_check) ;
		}
		// The dialog is closed before prices are recomputed with the new mode.
		dialog.dismiss() ;
		setPrice() ;
	}
	/**
	 * 服务项目列表
	 *
	 */
	private class MyListviewAdapter extends BaseAdapter{
		/**
		 * mProductParts is the list passed in, not a copy, so the checks stored in its products
		 * are the page's selection.
		 */
		private LayoutInflater mInflater ;
		private List<ServicePartDomain> mProductParts ;
		private Context mContext ;
		/**
		 * The context is kept to look up colours for the chips.
		 */
		public MyListviewAdapter(Context context, List<ServicePartDomain> products){
			
			mContext = context ;
			mInflater = LayoutInflater.from(context) ;
			mProductParts = products ;
		}
		
		/**
		 * Replaces the list reference and redraws; the caller's list stays shared with the
		 * adapter.
		 */
		public void updateData(List<ServicePartDomain> products){
			
			
			mProductParts = products ;
			notifyDataSetChanged() ;
		}
		
		@Override
		public int getCount() {
			return mProductParts.size();
		}

		@Override
		public ServicePartDomain getItem(int position) {
			return mProductParts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows a part name and one chip per product in that part; the chips are rebuilt
		 * on every call, so recycled rows never keep stale chips.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder ;
			// The holder pattern lets recycled rows skip inflation and lookups.
			if(convertView == null){
				
				holder = new ViewHolder() ;
				convertView = mInflater.inflate(R.layout.item_productpart, null) ;
				holder.product_part_tv = (TextView) convertView.findViewById(R.id.product_part_tv) ;
				holder.products_rgp  = (LinearLayout) convertView.findViewById(R.id.products_rgp) ;
				
				convertView.setTag(holder) ;
			}else{
				
				holder = (ViewHolder) convertView.getTag() ;
			}
			
			final ServicePartDomain productPart = getItem(position) ;
			holder.product_part_tv.setText(productPart.part_name) ;
			// The recycled row's old chips and spacers are cleared before the current part's are
			// added.
			holder.products_rgp.removeAllViews() ;
			
				// Each chip is followed by a transparent spacer, so a part with n products adds 2n
				// views.
				for(int i = 0 ; i < productPart.products.size() ; i++){
					
					final ServiceProduct product = productPart.products.get(i) ;
					View view = mInflater.inflate(R.layout.item_product_textview, null) ;
					TextView textview = (TextView) view.findViewById(R.id.item_product_tv);
					textview.setText(product.product_name) ;
					
					// A checked product is drawn as a filled orange chip, an unchecked one as an
					// outlined chip.
					if(product.isChecked){
						textview.setTextColor(mContext.getResources().getColor(R.color.white)) ;
						textview.setBackgroundResource(R.drawable.orange_bg_buttom_normal) ;
					}else{
						
						textview.setTextColor(mContext.getResources().getColor(R.color.text_common)) ;
						textview.setBackgroundResource(R.drawable.bg_corner_black_line) ;
					}
					// The click changes isChecked on the shared product objects, then redraws the
					// list and recomputes the price so the popup, summary and order all agree.
					textview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// 同一部分内单选，再次点击已选中的产品则取消选中
							boolean flag = product.isChecked ;
							
							for (int i = 0; i < productPart.products.size(); i++) {

								productPart.products.get(i).isChecked = false;
							}
							if(!flag){
								product.isChecked = true ;
							}
							// The redraw rebuilds the chips with the new check state;
							// updateTotalPrice then refreshes the totals and the part names on the
							// page.
							notifyDataSetChanged() ;
							updateTotalPrice() ;
						}
					});
					holder.products_rgp.addView(view) ;
					
					// 产品之间的间隔
					View v = new View(mContext) ;
					
					// The spacer's 20-pixel minimum width sets the gap between chips.
					v.setBackgroundColor(mContext.getResources().getColor(R.color.transparent)) ;
					v.setMinimumWidth(20) ;
					holder.products_rgp.addView(v) ;
				}
			
			return convertView;
		}
		
		
		/**
		 * Holds one row's part label and the layout that receives its chips.
		 */
		class ViewHolder{
			
			TextView product_part_tv ;
			LinearLayout products_rgp ;
		}
	}
}
