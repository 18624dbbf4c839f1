/*
 * Shows the paged order list for App.mCarUser, first from a reply cached in shared preferences and
 * then from /orders.json, and lets each row open details, service flow, refunds or rating, cancel
 * the order, or pay it. Every network reply comes back through mHandler, where the message code
 * picks the parser or action, so onRefresh, onLoadMore, updateOrderStatus and settleAccounts all
 * end in that switch. After each parse, mOrders and the adapter's list are one object, which is
 * why load-more can append in place. Payment goes from the channel popup to a charge POST, then
 * handler case 96 starting the payment screen, then onActivityResult reading its result.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderProduct;
import com.bellebex.yacapp.domain.OrdersList;
import com.bellebex.yacapp.domain.UserInfo;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.PopHud;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.CustomDialog;
import com.bellebex.yacapp.views.MyToast;
import com.bellebex.yacapp.views.OrderStatus;
import com.bellebex.yacapp.views.OrderStatusTV;
import com.bellebex.yacapp.views.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的-订单页面
 */
public class MyOrderPageNewActivity extends BaseActivity implements
		ICounts, View.OnClickListener, XListView.IXListViewListener {
	private LinearLayout back_ll;
	private TextView back_tv ; // 返回
	private TextView actionbar_title_tv ; // 标题
	private ImageView mClose_img ; // 关闭
	private XListView order_listview ;
	
	/**
	 * Shared with the adapter: initView passes this list in, and each parse hands the adapter the
	 * same reference, so parserLoadMoreOrders can grow it with addAll.
	 */
	private List<Order> mOrders ;
	/**
	 * Reused for list and charge requests, while updateOrderStatus posts through a fresh client.
	 */
	private AsyncHttpClient mClient ;
	private Gson mGson ;
	private Context mContext ;
	
	/**
	 * Each code is handed to Utils.get or Utils.post along with mHandler and is matched as
	 * msg.what in the handler switch; the bare numbers 91 to 99 there are matched the same way.
	 */
	private final static int GET_ORDERS_WHAT = 2 ;
	private final static int PAY_FAILURE_WHAT = 9 ;
	private final static int LOADMORE_COMMENT_WHAT = 3 ;
	/**
	 * Request code used when opening the rating screen and when matching its result.
	 */
	private final static int ORDER_RATING_REQUEST = 4 ;
	
	//页码
	private int page_index = 1 ;
	//分页
	private final static int PAGE_SIZE = 10 ;
	//总条数
	private int total_size ;
	//总页数
	private int total_pages ;
	
	/**
	 * Created once in initView; later parses only swap its list through updateData.
	 */
	private MyOrderListviewAdapter myOrderListviewAdapter ;
	
	/** 支付 */
	private final static int REQUEST_CODE_PAYMENT = 1 ;
	

	
	/**
	 * Built during construction, so it handles messages on the main thread. msg.obj is cast to
	 * String up front; for sendEmptyMessage(PAY_FAILURE_WHAT) it is null, which that branch never
	 * reads.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String content = (String) msg.obj ;
			switch (msg.what) {
			case GET_ORDERS_WHAT:
				dismissDialog();
				// The raw reply is cached before parsing so the next onCreate can show it at once;
				// parserOrderslistJson removes it again if it cannot be read.
				mSP.edit().putString("orders_data_sp", content).commit() ;
				parserOrderslistJson(content) ;
				break;
			case LOADMORE_COMMENT_WHAT:
				parserLoadMoreOrders(content);//加载更多订单
			break;
			// The charge reply from settleAccounts goes unparsed to the payment screen.
			case 96: //charge
				startZFBActivity(content) ;
			break;
			// Shared failure branch: both list spinners are stopped so refresh and load-more can
			// run again. 98 is the code both parsers post for a reply they cannot read.
			case 98:
			case 99:
				dismissDialog();
				order_listview.stopRefresh();
				order_listview.stopLoadMore();
				handlePARSERJSON_NET_FAILURE(content) ;
				break;
			// Replaces the list with the orders inside a user-info reply.
			case 94:
				updateUserInfoJson(content) ;
			break ;
			// Reply to updateOrderStatus: the list is reloaded from page 1 so the cancelled order
			// shows its new status.
			case 92: // 订单状态更新成功
				myProgressDialog.show();
				onRefresh() ;
			break ;
			// Failure dialog whose confirm button starts a phone call through Utils2.phoneCall;
			// cancel just closes it.
			case 91:
				dismissDialog();
				mBuilder = new CustomDialog.Builder(MyOrderPageNewActivity.this) ;
				mBuilder.setTitle(R.string.status_failure_prompt);
				mBuilder.setMessage(R.string.call_service_str);
				mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils2.phoneCall(MyOrderPageNewActivity.this, "4000000000");
						dialog.dismiss();
					}
				});
				mBuilder.setNegativeButton(R.string.cancel, null) ;
				mBuilder.create().show() ;
			break ;
			// Posted from onActivityResult when the payment screen returns RESULT_CANCELED.
			case PAY_FAILURE_WHAT:
				MyToast.makeText(mContext, R.color.pay_color, "取消支付，请稍后重新支付" , 1000)
				.show() ;
			break ;
			}
		};
	};
	
	/**
	 * Launches the payment entry activity inside this app's own package (package name plus
	 * .wxapi.WXPayEntryActivity) with the charge JSON as an extra. REQUEST_CODE_PAYMENT lets
	 * onActivityResult pick out its result.
	 */
	protected void startZFBActivity(String content) {
		Intent intent = new Intent();
		String packageName = getPackageName();
		ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", content);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	}
	
	/**
	 * initView must run first, because parsing touches order_listview and the adapter. A cached
	 * reply is shown with no spinner and refreshed only when orders_refresh is set; the flag is
	 * cleared before the request, so it causes a single refresh. With no cache, the progress
	 * dialog is shown and page 1 is fetched.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_page);
		mContext = this;
		mClient = new AsyncHttpClient();
		mGson = new Gson();
		initView() ;
		String orders_content = mSP.getString("orders_data_sp", "") ;
		if(!orders_content.equals("")){
			parserOrderslistJson(orders_content) ;
			boolean refresh = mSP.getBoolean("orders_refresh", false) ;
			if(refresh){
				mSP.edit().putBoolean("orders_refresh", false).commit() ;
				Log.e("MyOrderPageNewActivity", "notice--refresh");
				onRefresh() ;
			}
		}else{
			myProgressDialog.show();
			onRefresh();
		}
	}
	
	/**
	 * Binds the action bar and list, and creates the adapter over the empty mOrders that later
	 * parses replace.
	 */
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll) ;
		back_tv = (TextView) findViewById(R.id.back_tv) ;
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv) ;
		mClose_img = (ImageView) findViewById(R.id.close_img) ; // 关闭
		order_listview = (XListView) findViewById(R.id.order_listview) ;
		
		back_ll.setVisibility(View.VISIBLE) ;
		back_ll.setOnClickListener(this);
		back_tv.setText("我") ;
		actionbar_title_tv.setText("我的订单") ;
		mClose_img.setOnClickListener(this);

		mOrders = new ArrayList<Order>() ;
		myOrderListviewAdapter = new MyOrderListviewAdapter(this, mOrders) ;
		order_listview.setAdapter(myOrderListviewAdapter);
		order_listview.setPullLoadEnable(true) ;
		order_listview.setXListViewListener(this);
		order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as the first order, so position p reads mOrders
				// index p-1.
				Order order = mOrders.get(position-1) ;
				Intent intent = new Intent(MyOrderPageNewActivity.this, MyOrderDetailsNewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) ;
				intent.putExtra("order_id", order.id) ;
				startActivity(intent);
			}
		});
	}

	/**
	 * back_ll closes only this screen; close_img calls the base class's closeActivities.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_ll){
			finish() ;
		}else if(v.getId() == R.id.close_img){
			closeActivities() ;
		}
	}
	
	/**
	 * Stores the JSON under userinfo and shows the orders embedded in it. Unlike the list parsers,
	 * it leaves page_index, total_size and total_pages untouched.
	 */
	protected void updateUserInfoJson(String userinfo_json) {
		mSP.edit().putString("userinfo", userinfo_json).commit() ;
		Gson gson = new Gson() ;
		UserInfo userInfo = gson.fromJson(userinfo_json, UserInfo.class) ;
		mOrders = userInfo.orders ;
		myOrderListviewAdapter.updateData(mOrders) ;
		order_listview.stopRefresh() ;
	}
	
	/**
	 * Always asks for page 1 and never sets page_index itself; parserOrderslistJson resets it from
	 * cur_page and replaces the whole list.
	 */
	@Override
	public void onRefresh() {
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("page", String.valueOf(1)) ;
		map.put("page_size", String.valueOf(PAGE_SIZE)) ;
		map.put("user_id", String.valueOf(App.mCarUser.user_id)) ;
		map.put("user_type", "caruser") ;
		Utils.get(this, mClient, "/orders.json", map, mHandler, 
				GET_ORDERS_WHAT, true ,"v3", null) ;
		
	}

	@Override
	public void onLoadMore() {
		// page_index is set only from cur_page by each parsed reply, so a failed request asks for the
		// same page again. With cur_page 2 and total_page 3, the next call asks for page 3; the call
		// after that finds 3 == 3 and shows the end toast.
		if(page_index < total_pages){
			Map<String, String> map = new HashMap<String, String>() ;
			map.put("page", String.valueOf(page_index + 1)) ;
			map.put("page_size", String.valueOf(PAGE_SIZE)) ;
			// total_size repeats the count from the last parsed reply.
			map.put("total_size", String.valueOf(total_size)) ;
			map.put("user_id", String.valueOf(App.mCarUser.user_id)) ;
			map.put("user_type", "caruser") ;
			Utils.get(this, mClient, "/orders.json", map, mHandler, 
					LOADMORE_COMMENT_WHAT, true ,"v3", null) ;
		}else{
			// Also reached before any reply has been parsed, since total_pages starts at 0 and 1 <
			// 0 is false.
			MyToast.makeText(this, R.color.pay_color, "已经到底了" , 1000).show();
			order_listview.stopLoadMore();
		}
	}
	
	/**
	 * Parses a full page-1 reply and replaces the list. It runs both for the cached string in
	 * onCreate and for live replies.
	 */
	private void parserOrderslistJson(String content) {
		order_listview.stopRefresh() ;
		// A null result from Gson, such as for empty content, or a reply it cannot read is reported
		// through the 98 failure path instead of clearing the list, and the cached reply is dropped.
		OrdersList ordersList = null ;
		try {
			ordersList = mGson.fromJson(content, OrdersList.class) ;
		} catch (JsonSyntaxException e) {
		}
		if(ordersList != null){
			page_index = ordersList.cur_page ;
			total_size = ordersList.total_size ;
			total_pages = ordersList.total_page ;
			// The adapter is given this same list object, so mOrders and the adapter's list stay
			// one.
			mOrders = ordersList.items ;
			myOrderListviewAdapter.updateData(mOrders) ;
		}else{
			// Removing the cache makes the next onCreate show the spinner and fetch instead of
			// parsing the same text again.
			mSP.edit().remove("orders_data_sp").commit() ;
			// Posted rather than called directly, so the failure branch runs after the current
			// message finishes.
			Message msg = mHandler.obtainMessage() ;
			msg.obj = "刷新失败" ;
			msg.what = 98 ;
			mHandler.sendMessage(msg) ;
		}
	}

	/**
	 * 解析loadmore
	 * @param content
	 */
	private void parserLoadMoreOrders(String content) {
		// Appends the next page to the shared list in place and moves page_index to the reply's
		// cur_page. On a null or unreadable reply the list is kept, the failure branch runs, and
		// the cache is left as it was.
		order_listview.stopLoadMore() ;
		OrdersList ordersList = null ;
		try {
			ordersList = mGson.fromJson(content, OrdersList.class) ;
		} catch (JsonSyntaxException e) {
		}
		if(ordersList != null){
			page_index = ordersList.cur_page ;
			total_size = ordersList.total_size ;
			total_pages = ordersList.total_page ;
			mOrders.addAll(ordersList.items) ;
			myOrderListviewAdapter.updateData(mOrders) ;
		}else{
			Message msg = mHandler.obtainMessage() ;
			msg.obj = "加载失败" ;
			msg.what = 98 ;
			mHandler.sendMessage(msg) ;
		}
	}
	
	/**
	 * 取消订单
	 */
	private void updateOrderStatus(Long order_id, String note) {
		// Sends order_status cancelled with the user's note. The reply arrives as code 92, which
		// refreshes the list.
		Map<String, String> map = new HashMap<String, String>() ;
		map.put("note", note) ;
		map.put("order_id", String.valueOf(order_id)) ;
		map.put("order_status", "cancelled") ;
		Utils.post(this, new AsyncHttpClient(), "/order_status/update.json", map, mHandler, 
				92, true) ;
	}
	
	/**
	 * Kept as a field so the cancel dialog's confirm listener can read the typed note back from
	 * the builder.
	 */
	private CustomDialog.Builder mBuilder ;
	
	/**
	 * Payment result: RESULT_OK carries pay_result. "success" shows the success popup. Any other
	 * value sends the user-info update broadcast and opens a prompt that cannot be cancelled,
	 * using the cancel message for "cancel" and the fail message for anything else.
	 * RESULT_CANCELED only posts the toast. A rating screen returning RESULT_OK reloads the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			dismissDialog();
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
			    if ("success".equals(result)) {
			    	startOkActivity(true);
			    }else{
			    	// A local builder, so this dialog does not replace the field used by the other
			    	// dialogs.
			    	CustomDialog.Builder mBuilder = new CustomDialog.Builder(MyOrderPageNewActivity.this);
			    	sendUpdateBroadcastReceiver("com.bellebex.yacapp.updateuserinfoaction") ;
	            	mBuilder.setTitle(R.string.prompt);
	            	if("cancel".equals(result)){
	            		mBuilder.setMessage(R.string.cancel_pay_str);
	            	}else{
	            		mBuilder.setMessage(R.string.fail_pay_str);
	            	}
	            	mBuilder.setCancelable(false);
	            	mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
	            	mBuilder.create().show();
			        /* 处理返回值
			         * "success" - 支付成功
			         * "cancel"  - 取消支付
			         * 其他      - 支付失败
			         */
			    }
			} else if (resultCode == Activity.RESULT_CANCELED) {
			   mHandler.sendEmptyMessage(PAY_FAILURE_WHAT);
			}
		} else if (requestCode == ORDER_RATING_REQUEST && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}
	
	/**
	 * 成功跳转
	 */
	private void startOkActivity(boolean flag) {
		// When the success popup calls back, the screen returns RESULT_OK to its caller and
		// closes.
		PopHud.getInstace(this).success(getResources().getString(R.string.order_success), new PopHud.Callback() {
			
			@Override
			public void onCallback() {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Renders one row per order and owns the pay-channel popup. The list it draws is the one last
	 * given to updateData, the same object as mOrders.
	 */
	private class MyOrderListviewAdapter extends BaseAdapter implements ICounts {
		private LayoutInflater inflater ;
		private List<Order> orders ;
		private Context context;
		private PopupWindow mPopupWindow ;
		private LinearLayout acount_service_popup_ll ;
		private RadioGroup place_order_radiogroup ;

		public MyOrderListviewAdapter(Context context ,List<Order> orders){
			this.context  = context;
			this.inflater = LayoutInflater.from(context) ;
			this.orders = orders ;
		}
		
		/**
		 * Replaces the reference instead of copying, then redraws.
		 */
		public void updateData(List<Order> orders){
			this.orders = orders ;
			notifyDataSetChanged() ;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Order getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates item_order_listview_new only when no reused view is given, and stores its
			// children in a ViewHolder tag that later calls read back.
			ViewHolder holder = null ;
			if(convertView == null){
				holder = new ViewHolder() ;
				convertView = inflater.inflate(R.layout.item_order_listview_new, null) ;
				holder.item_order_icon = (ImageView) convertView.findViewById(R.id.item_order_icon) ;
				holder.order_rating_pic = (ImageView) convertView.findViewById(R.id.order_rating_pic) ;
				holder.item_order_license_plate = (TextView) convertView.findViewById(R.id.item_order_license_plate) ;
				holder.item_order_time = (TextView) convertView.findViewById(R.id.item_order_time) ;
				holder.item_order_status = (TextView) convertView.findViewById(R.id.item_order_status) ;
				holder.orderRating_product_name_tv = (TextView) convertView.findViewById(R.id.orderRating_product_name_tv) ;
				holder.orderRating_service_provider_tv = (TextView) convertView.findViewById(R.id.orderRating_service_provider_tv) ;
				holder.orderRating_service_way_tv = (TextView) convertView.findViewById(R.id.orderRating_service_way_tv) ;
				holder.orderRating_price_tv = (TextView) convertView.findViewById(R.id.orderRating_price_tv) ;
				holder.orderRating_status_bt1 = (OrderStatusTV) convertView.findViewById(R.id.orderRating_status_bt1) ;
				holder.orderRating_status_bt2 = (OrderStatusTV) convertView.findViewById(R.id.orderRating_status_bt2) ;
				convertView.setTag(holder) ;
			}else{
				holder = (ViewHolder) convertView.getTag() ;
			}
			Order order = getItem(position) ;
			
			// The brand thumbnail is loaded only when the car has a brand image.
			if(order.car.brand_img_url != null){
				mImageLoader.displayImage(order.car.brand_img_url.thumbnail_url , holder.item_order_icon);
			} 
			holder.item_order_license_plate.setText(order.car.licence.toString());
			
			// Cleared first so a reused row does not keep another order's time.
			holder.item_order_time.setText("");
			if(!TextUtils.isEmpty(order.place_time)){
				String[] times = Utils2.getDateFromUTC2(order.place_time) ;
				// The time is shown only when the conversion yields exactly two parts, which are
				// joined by a space; otherwise the row shows none.
				if(times.length == 2){
					holder.item_order_time.setText(times[0] + " " +times[1]);
				}
			}
			// Each product name is followed by a space, so products A and B show as "A B ".
			StringBuffer sb = new StringBuffer() ;
			for (OrderProduct orderProduct : order.products) {
				sb.append(orderProduct.product_name).append(" ") ;
			}
			holder.orderRating_product_name_tv.setText(sb.toString());
			holder.item_order_status.setText(order.order_status_value);
			holder.orderRating_price_tv.setText("￥"+order.total_price);
			
			// Only the first supplier's name is shown; with none, the label stands alone.
			if(order.suppliers != null && order.suppliers.size() > 0){
				holder.orderRating_service_provider_tv.setText("服务商    " + order.suppliers.get(0).name) ;
			}else{
				holder.orderRating_service_provider_tv.setText("服务商");
				
			}
			// A service_type other than keeper or self leaves the icon and text as they were.
			if("keeper".equals(order.service_type)){
				holder.order_rating_pic.setImageResource(R.drawable.keeper_service_icon) ;
				holder.orderRating_service_way_tv.setText("服务方式    "+getString(R.string.keeper_pickcar_service_str));
			}else if("self".equals(order.service_type)){
				holder.order_rating_pic.setImageResource(R.drawable.self_service_icon) ;
				holder.orderRating_service_way_tv.setText("服务方式    "+getString(R.string.self_go_store_service_str));
			}
			//订单状态
			if(order.order_status_key.equals("processing") || order.order_status_key.equals("take") ||
					order.order_status_key.equals("giveback_start") || order.order_status_key.equals("giveback")){
				if (order.pay_status == 1) {
					holder.orderRating_status_bt1.setVisibility(View.GONE);
					holder.orderRating_status_bt2.setStauts(OrderStatus.PROGRESS);
				}else{
					holder.orderRating_status_bt1.setStauts(OrderStatus.PROGRESS);
					holder.orderRating_status_bt2.setStauts(OrderStatus.PAY);
				}
			} else if (order.order_status_key.equals("completed")) {
				holder.orderRating_status_bt1.setStauts(OrderStatus.PROGRESS);
				holder.orderRating_status_bt2.setStauts(OrderStatus.ASSESS);
			} else if (order.order_status_key.equals("evaluated")) {
				holder.orderRating_status_bt1.setStauts(OrderStatus.PROGRESS);
				holder.orderRating_status_bt2.setStauts(OrderStatus.SEE_ASSESS);
			}else if((order.order_status_key.equals("cancelled") 
					|| order.order_status_key.equals("closed"))){
				// A refund_status such as "refunding" shows only the refund button; null, empty or
				// "normal" hides both buttons.
				if (order.refund_status != null && !order.refund_status.equals("") && !order.refund_status.equals("normal")) {
					holder.orderRating_status_bt1.setVisibility(View.GONE);
					holder.orderRating_status_bt2.setVisibility(View.VISIBLE);
					holder.orderRating_status_bt2.setStauts(OrderStatus.REFUNDMONEY);
				}else{
					holder.orderRating_status_bt1.setVisibility(View.GONE);
					holder.orderRating_status_bt2.setVisibility(View.GONE);
				} 
			} else if (order.order_status_key.equals("confirmed") || 
					order.order_status_key.equals("unconfirmed")) {
				if (order.pay_status == 1) {
					holder.orderRating_status_bt1.setVisibility(View.GONE);
					holder.orderRating_status_bt2.setStauts(OrderStatus.CANCEL);
				}else{
					holder.orderRating_status_bt1.setStauts(OrderStatus.CANCEL);
					holder.orderRating_status_bt2.setStauts(OrderStatus.PAY);
				}
			}else if(order.pay_status != 1){
				holder.orderRating_status_bt1.setStauts(OrderStatus.PROGRESS);
				holder.orderRating_status_bt2.setStauts(OrderStatus.PAY);
			}
			
			// A new listener is set on every bind, so a reused row acts on the order it now shows.
			holder.orderRating_status_bt1.setOnClickListener(new StatusOnclickListener(order));
			holder.orderRating_status_bt2.setOnClickListener(new StatusOnclickListener(order));
			
			return convertView;
		}
		
		/**
		 * Acts on the status the tapped button currently carries rather than on which button it
		 * is, so one class serves both.
		 */
		class StatusOnclickListener implements View.OnClickListener {
			private Order order ;

			public StatusOnclickListener(Order order){
				this.order = order ;
			}
			
			@Override
			public void onClick(View v) {
				OrderStatusTV orderStatusTV = (OrderStatusTV) v ;
				switch (orderStatusTV.getStauts()) {
				// Opens the pay-channel popup for this order.
				case PAY:
					initPopupWindow(order);
					break;
				case REFUNDMONEY: { //退款流程
					Intent intent = new Intent(context, RefundProcessActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("order_id", order.id);
					context.startActivity(intent);
				}
					break;
				case CANCEL: {
					mBuilder = new CustomDialog.Builder(mContext) ;
					mBuilder.setTitle(R.string.prompt) ;
					mBuilder.setMessage(R.string.cancel_order_str) ;
					mBuilder.setInputmessageAble(true, null);
					mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The typed note becomes the cancellation note sent by
							// updateOrderStatus.
							updateOrderStatus(order.id, mBuilder.getInputMessage()) ;
							dialog.dismiss();
						}
					});
					mBuilder.setNegativeButton(R.string.cancel, null) ;
					mBuilder.create().show() ;
				}
					break;
				case PROGRESS: {
					Intent intent = new Intent(context, OrderServiceFlowFragmentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("order_id", order.id);
					context.startActivity(intent);
					// Records an analytics event through MobclickAgent after starting the
					// service-flow screen.
					MobclickAgent.onEvent(MyOrderPageNewActivity.this, "YAC_Personal_ServeProcessClicked");
				}
					break;
				// Both rating statuses open the rating screen for a result, so a RESULT_OK reply
				// reloads the list through ORDER_RATING_REQUEST.
				case SEE_ASSESS:
				case ASSESS: {
					Intent intent = new Intent(mContext, MyOrderRatingNewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("order_id", order.id);
					startActivityForResult(intent,ORDER_RATING_REQUEST);
				}
					break;
				default:
					break;
				}
			}
		}
		
		/*弹出支付方式选择*/
		private void initPopupWindow(final Order order) {
			//popupwindow
			mPopupWindow = new PopupWindow(mContext);
			// The popup view holds a full-screen outer layer and a panel, acount_service_popup_ll,
			// with the price, the channel choice and the pay button.
			View view = getLayoutInflater().inflate(R.layout.pay_model_popup, null);
			
			//popupwindow的点击事件
			view.findViewById(R.id.popup_ll).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Taps on the outer layer close the popup if it is showing.
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss() ;
					}
				}
			});
			
			//popupwindow的展示动画
			acount_service_popup_ll = (LinearLayout) view.findViewById(R.id.acount_service_popup_ll);
			// Full-screen size with a translucent background, focusable so the popup receives key
			// events.
			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_a)));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setContentView(view);
			mPopupWindow.setAnimationStyle(R.style.mypopup_anim) ;
			
			TextView not_price_tv = (TextView) view.findViewById(R.id.not_price_tv) ;
			//need to pay
			if(order != null) {
				// Shows the unpaid amount, not the total, through the price_str format.
				not_price_tv.setText(getString(R.string.price_str, String.valueOf(order.not_paid_price)));
			}
			//close
			view.findViewById(R.id.close_pop_img).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			//RadioGroup
			place_order_radiogroup = (RadioGroup) view.findViewById(R.id.place_order_radiogroup) ;
			RadioButton wx_pay_rb = (RadioButton) view.findViewById(R.id.wx_pay_rb) ;
			RadioButton zhifubao_pay_rb = (RadioButton) view.findViewById(R.id.zhifubao_pay_rb) ;
			place_order_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The checked option's text turns white and the other's turns text_common.
					if(checkedId == R.id.wx_pay_rb){
						wx_pay_rb.setTextColor(getResources().getColor(R.color.white));
						zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
					}else{
						wx_pay_rb.setTextColor(getResources().getColor(R.color.text_common));
						zhifubao_pay_rb.setTextColor(getResources().getColor(R.color.white));
					}
				}
			});
			// Setting even a null listener marks the panel clickable, so taps on it are consumed
			// by the panel itself.
			acount_service_popup_ll.setOnClickListener(null);
			view.findViewById(R.id.accounts_btn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// wx is sent only when wx_pay_rb is checked; anything else, including no
					// selection (-1), pays with alipay.
					if (place_order_radiogroup.getCheckedRadioButtonId() == R.id.wx_pay_rb) {
						settleAccounts("wx", order);
					}else{
						settleAccounts("alipay", order);
					}
					// The popup closes as soon as the request starts. The progress dialog shown in
					// settleAccounts stays up until onActivityResult for the payment calls
					// dismissDialog, or a failure branch does.
					mPopupWindow.dismiss();
				}
			});
			
			openPayModelPop() ;
		}
		
		/**
		 * Plays the slide-in animation on the panel, then shows the popup at the bottom. It does
		 * nothing unless initPopupWindow has set both fields.
		 */
		private void openPayModelPop() {
			Animation animationTranslate = null ;
			if(acount_service_popup_ll != null && mPopupWindow != null){
				animationTranslate = AnimationUtils.loadAnimation(mContext , R.anim.activity_translate_in);
				acount_service_popup_ll.startAnimation(animationTranslate);
				mPopupWindow.showAtLocation(new View(mContext), Gravity.BOTTOM, 0, 0);
			}
		}
		
		/**
		 * Builds a charge from the order and posts it as JSON to /charge.json; the reply arrives
		 * as code 96 and is passed to the payment screen.
		 */
		private void settleAccounts(String type , Order order) {
			myProgressDialog.show();
			RequestCharge charge = new RequestCharge() ;
			// The price is sent in whole fen, so a not_paid_price of 12.5 goes out as 1250 and
			// one of 69.99 as 6999.
			charge.amount = Math.round(order.not_paid_price * 100.0) ;
			charge.order_id = order.id ;
			charge.subject = "养爱车费用" ;
			charge.body = "养爱车费用" ;
			charge.channel = type ;
			WapPayParams wapPayParams = new WapPayParams("");
			ChargeExtra chargeExtra = new ChargeExtra() ;
			chargeExtra.alipay_wap = wapPayParams ;
			charge.extra = chargeExtra ;
			// When increase_products is present, its ids come before those of products.
			charge.product_ids = new ArrayList<Long>() ;
			if(order.increase_products != null){
				for (OrderProduct orderProduct : order.increase_products) {
					charge.product_ids.add(orderProduct.id) ;
				}
			}
			for (OrderProduct orderProduct : order.products) {
				charge.product_ids.add(orderProduct.id) ;
			}
			// Gson turns the field names into JSON keys, so extra is sent as an object holding
			// alipay_wap with its success_url.
			String jsonStr = new Gson().toJson(charge) ;
			Utils.post(mContext, mClient, "/charge.json", jsonStr, mHandler, 
					96, true, "v3", null) ;
		}
		
		/**
		 * Request body for /charge.json; renaming a field changes the key Gson writes.
		 */
		class RequestCharge{
			Long amount ;    // 支付金额(分)  
			Long order_id ;   // 订单Id  
			String subject ;    // 商品的标题  
			String body ;		// 商品的描述  
			String channel ;  	// 支付渠道  
			ChargeExtra extra ; // 支付渠道的参数  
			List<Long> product_ids ;  // 订单中商品的Id
		}
		
		/**
		 * Channel parameters, sent as the extra object of the charge.
		 */
		class ChargeExtra{
			WapPayParams alipay_wap ;
		}
		
		/**
		 * Wap parameters nested under alipay_wap, holding only success_url.
		 */
		class WapPayParams{

			String success_url ;

			public WapPayParams(String successUrl) {
				success_url = successUrl ;
			}
		}
		
		/**
		 * The child views of one row, stored as that row's tag so a reused row skips findViewById.
		 */
		class ViewHolder {
			ImageView item_order_icon ;
			TextView item_order_license_plate ; // 车牌号
			TextView item_order_time ; // 时间
			TextView item_order_status ; // 状态
			TextView orderRating_product_name_tv ; // 商品名称
			TextView orderRating_service_provider_tv ; // 服务商
			TextView orderRating_service_way_tv ; // 服务方式
			TextView orderRating_price_tv ; // 商品价格
			OrderStatusTV orderRating_status_bt1 ; // 左边按钮
			OrderStatusTV orderRating_status_bt2 ; // 右边按钮
			ImageView order_rating_pic ;
		}
	}
}
