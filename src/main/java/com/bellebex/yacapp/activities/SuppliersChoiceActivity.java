/*
 * Fetches nearby service suppliers from /supplier/adaption.json, using filters taken from the
 * launching Intent, and shows them in a pull-to-refresh list. A refresh repeats the same request.
 * Tapping a row posts a CommodityEvent carrying that supplier on the default EventBus and closes
 * the screen, so the result goes back by event, not by activity result.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.SupplierListviewAdapter;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务商列表
 */
public class SuppliersChoiceActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Message code that routes the list reply to handleSupplierListContent.
	 */
	private static final int SUPPLIER_LIST_WHAT = 1;
	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	// 服务商列表
	private XListView xListview;
	private SupplierListviewAdapter supplierListviewAdapter;
	private List<SupplierAdaption> supplierAdaptions;
	private TextView empty_tv;
	private AsyncHttpClient mClient;

	/**
	 * Both paths stop the refresh header first, so a pull-to-refresh never stays spinning after a
	 * reply or a failure. Codes not listed are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case 99:
			case 98:
				xListview.stopRefresh();
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			case SUPPLIER_LIST_WHAT:// 服务商列表
				xListview.stopRefresh();
				handleSupplierListContent(content);
				break;
			}
		}
	};

	/**
	 * 启动该 Activity
	 * 
	 * @param context
	 * @param ware_id
	 *            可空
	 * @param latitude
	 * @param longitude
	 * @param filter
	 *            可空
	 * @return
	 */
	public static Intent makeIntent(Context context, Long ware_id, Double latitude, Double longitude, String filter) {
		// Same as the full overload, with car_model_type and service_type left null.
		return makeIntent(context, ware_id, latitude, longitude, filter, null, null);
	}

	/**
	 * 启动该 Activity
	 * 
	 * @param context
	 * @param ware_id
	 *            可空
	 * @param latitude
	 * @param longitude
	 * @param filter
	 *            可空
	 * @param car_model_type
	 *            可空
	 * @param service_type
	 *            可空
	 * @return
	 */
	public static Intent makeIntent(Context context, Long ware_id, Double latitude, Double longitude, String filter,
			String car_model_type, String service_type) {
		// Null boxed values are stored as null extras. initData then reads a null ware_id as -1
		// and a null latitude or longitude as 0.
		Intent intent = new Intent(context, SuppliersChoiceActivity.class);
		intent.putExtra("ware_id", ware_id);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("filter", filter);
		intent.putExtra("car_model_type", car_model_type);
		intent.putExtra("service_type", service_type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_page);
		mClient = new AsyncHttpClient();
		mGson = new Gson();
		initView();
		// The progress dialog is shown only for the first load; refreshes show only the list
		// header, and the dialog is dismissed by either handler path.
		myProgressDialog.show();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		Map<String, String> map = new HashMap<String, String>();
		// -1 marks "no ware"; for example, makeIntent with ware_id null gives -1 here, so ware_id
		// is left out of the query.
		Long ware_id = intent.getLongExtra("ware_id", -1);
		if (ware_id != -1) {
			map.put("ware_id", String.valueOf(ware_id));
		}
		// A missing coordinate is sent as "0.0".
		map.put("latitude", String.valueOf(intent.getDoubleExtra("latitude", 0)));
		map.put("longitude", String.valueOf(intent.getDoubleExtra("longitude", 0)));
		map.put("filter", intent.getStringExtra("filter"));
		map.put("car_model_type", intent.getStringExtra("car_model_type"));
		map.put("service_type", intent.getStringExtra("service_type"));
		Utils.get(this, mClient, "/supplier/adaption.json", map, mHandler, SUPPLIER_LIST_WHAT, true, true, null);
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		xListview = (XListView) findViewById(R.id.order_listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("返回");
		actionbar_title_tv.setText("选择服务商");
		mClose_img.setOnClickListener(this);

		supplierAdaptions = new ArrayList<SupplierAdaption>();
		supplierListviewAdapter = new SupplierListviewAdapter(this, supplierAdaptions);
		xListview.setAdapter(supplierListviewAdapter);
		// Paging is off, so onLoadMore is never needed and the whole list comes from one request.
		xListview.setPullLoadEnable(false);
		xListview.setXListViewListener(this);
		xListview.setEmptyView(empty_tv);
		xListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one for the list's header row at position 0; position 1
				// is the first supplier.
				SupplierAdaption supplierAdaption = supplierAdaptions.get(position - 1);
				EventBus.getDefault().post(new CommodityEvent(supplierAdaption));
				finish();
			}
		});
	}

	/**
	 * Replaces the field with the parsed list so click positions index the same list the adapter
	 * shows. A null parse keeps the old rows, and an empty list brings up empty_tv through the
	 * empty view.
	 */
	private void handleSupplierListContent(String content) {
		dismissDialog();
		Type listType = new TypeToken<List<SupplierAdaption>>() {
		}.getType();
		List<SupplierAdaption> adaptions = mGson.fromJson(content, listType);
		if (adaptions != null) {
			supplierAdaptions = adaptions;
			supplierListviewAdapter.updateData(supplierAdaptions);
		}
	}

	/**
	 * Back finishes only this screen, while close calls closeActivities.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_ll) {
			finish();
		} else if (id == R.id.close_img) {
			closeActivities();
		}
	}

	@Override
	public void onRefresh() {
		// 请求数据的数据
		initData();
	}

	@Override
	public void onLoadMore() {

	}
}
