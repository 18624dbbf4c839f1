/*
 * Confirms an order built on an earlier screen. onCreate reads the Order4Create, Location,
 * supplier and service type from the intent, and initData shows them together with the current car
 * and user from App. Tapping the button checks the contact name and phone. It then copies the form
 * values, the user and car ids, the location and, if unset, the service type into the order and
 * posts it as JSON. On success mHandler sets "orders_refresh" in shared preferences, opens
 * PlaceOrderOKActivity with flag false and finishes.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.MyToast;

/**
 * 确认下单: 显示商品页生成的订单(车辆、地址、服务商、服务方式), 填写联系人和接车时间后提交
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags the create request. It must differ from the failure codes 98 and 99 that mHandler also
	 * handles.
	 */
	private static final int CREATE_ORDER_WHAT = 1;

	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;

	private TextView car_tv; // 车辆
	private LinearLayout service_type_ll;
	private TextView service_type_tv; // 服务方式
	private LinearLayout supplier_ll;
	private TextView supplier_name_tv, supplier_address_tv; // 服务商
	private TextView location_tv; // 地址
	private TextView products_tv; // 项目数
	private EditText contact_name_edt, phone_number_edt, pick_time_edt;
	private Button place_order_btn;

	/**
	 * createOrder changes this object in place before posting. A second tap after a failure
	 * resends the same object with those fields overwritten again.
	 */
	private Order4Create mOrder4Create;
	private Location mLocation;
	private SupplierAdaption mSupplierAdaption;
	private String mServiceType;
	private AsyncHttpClient mClient;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case CREATE_ORDER_WHAT:
				dismissDialog();
				// 新订单待支付, 我的订单下次打开时刷新
				mSP.edit().putBoolean("orders_refresh", true).commit();
				Intent intent = new Intent(PlaceOrderActivity.this, PlaceOrderOKActivity.class);
				// false selects the order-placed title and message in PlaceOrderOKActivity rather
				// than the payment texts.
				intent.putExtra("flag", false);
				startActivity(intent);
				// Finishing here means back from the success screen does not return to this form.
				finish();
				break;
			case 98:
			case 99:
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		mClient = new AsyncHttpClient();
		Intent intent = getIntent();
		mOrder4Create = (Order4Create) intent.getSerializableExtra("order4create");
		mLocation = (Location) intent.getSerializableExtra("location");
		// supplier可能没有, 也可能是没有id的客服分配
		mSupplierAdaption = (SupplierAdaption) intent.getSerializableExtra("supplier");
		// service_type: 没有, all, keeper 或 self
		mServiceType = intent.getStringExtra("service_type");
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.head_ll).setOnClickListener(mSoftInputOnClickListener);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		car_tv = (TextView) findViewById(R.id.place_order_car_tv);
		service_type_ll = (LinearLayout) findViewById(R.id.place_order_service_type_ll);
		service_type_tv = (TextView) findViewById(R.id.place_order_service_type_tv);
		supplier_ll = (LinearLayout) findViewById(R.id.place_order_supplier_ll);
		supplier_name_tv = (TextView) findViewById(R.id.place_order_supplier_name_tv);
		supplier_address_tv = (TextView) findViewById(R.id.place_order_supplier_address_tv);
		location_tv = (TextView) findViewById(R.id.place_order_location_tv);
		products_tv = (TextView) findViewById(R.id.place_order_products_tv);
		contact_name_edt = (EditText) findViewById(R.id.contact_name_edt);
		phone_number_edt = (EditText) findViewById(R.id.phone_number_edt);
		pick_time_edt = (EditText) findViewById(R.id.pick_time_edt);
		place_order_btn = (Button) findViewById(R.id.place_order_btn);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.place_order_title_str);
		mClose_img.setOnClickListener(this);
		place_order_btn.setOnClickListener(this);
	}

	private void initData() {
		// If there is no current car, or it has no licence, the car label keeps its layout text.
		if (App.mCurrentCar != null && App.mCurrentCar.licence != null) {
			car_tv.setText(App.mCurrentCar.licence.toString());
		}
		// Comparing from the literal side works when mServiceType is null. Any value other than
		// the three known ones hides the whole row.
		if ("keeper".equals(mServiceType)) {
			service_type_tv.setText(R.string.keeper_pickcar_service_str);
		} else if ("self".equals(mServiceType)) {
			service_type_tv.setText(R.string.self_go_store_service_str);
		} else if ("all".equals(mServiceType)) {
			service_type_tv.setText(R.string.service_type_all_str);
		} else {
			service_type_ll.setVisibility(View.GONE);
		}
		// Any non-null supplier is shown, including one that has no id.
		if (mSupplierAdaption != null) {
			supplier_ll.setVisibility(View.VISIBLE);
			supplier_name_tv.setText(mSupplierAdaption.supplier_name);
			supplier_address_tv.setText(mSupplierAdaption.address);
		} else {
			supplier_ll.setVisibility(View.GONE);
		}
		// 地址可能是空的Location
		if (mLocation != null && !TextUtils.isEmpty(mLocation.address)) {
			// The address wins over the name. For example, address "" with name "Home" shows
			// "Home"; a null location, or one with both fields empty, shows no_address_str.
			location_tv.setText(mLocation.address);
		} else if (mLocation != null && !TextUtils.isEmpty(mLocation.name)) {
			location_tv.setText(mLocation.name);
		} else {
			location_tv.setText(R.string.no_address_str);
		}
		// A null product list counts as 0. The count is formatted into place_order_products_str.
		int count = mOrder4Create.products == null ? 0 : mOrder4Create.products.size();
		products_tv.setText(getString(R.string.place_order_products_str, count));
		// Pre-fills the phone field from the logged-in user; the contact name starts empty.
		if (App.mCarUser != null && App.mCarUser.phone != null) {
			phone_number_edt.setText(App.mCarUser.phone);
		}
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
		case R.id.place_order_btn:
			createOrder();
			break;
		}
	}

	/**
	 * 提交订单: 联系人和电话必填, 接车时间可空
	 */
	private void createOrder() {
		String contact_name = contact_name_edt.getText().toString().trim();
		String phone_number = phone_number_edt.getText().toString().trim();
		// Both fields are required, and one toast covers either one missing.
		if (TextUtils.isEmpty(contact_name) || TextUtils.isEmpty(phone_number)) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.contact_empty_str), 1000L).show();
			return;
		}
		mOrder4Create.contact_name = contact_name;
		mOrder4Create.phone_number = phone_number;
		String pick_time = pick_time_edt.getText().toString().trim();
		// An empty pick time leaves whatever pick_time the order already carries.
		if (!TextUtils.isEmpty(pick_time)) {
			mOrder4Create.pick_time = pick_time;
		}
		// The user and car ids come from the app-wide App state at submit time, not from the
		// intent.
		mOrder4Create.user_id = App.mCarUser.user_id;
		mOrder4Create.car_id = App.mCurrentCar.id;
		mOrder4Create.location = mLocation;
		// 没有设置服务方式的页面只带了service_type参数
		if (mOrder4Create.service_type == null) {
			mOrder4Create.service_type = mServiceType;
		}
		myProgressDialog.show();
		// The reply is handled under CREATE_ORDER_WHAT.
		Utils.post(this, mClient, "/order/create.json", mGson.toJson(mOrder4Create), mHandler,
				CREATE_ORDER_WHAT, true);
	}
}
