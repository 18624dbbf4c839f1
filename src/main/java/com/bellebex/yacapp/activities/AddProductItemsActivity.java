/*
 * Shows the added items of one order with each item's confirmation state. onCreate reads order_id,
 * builds the list, shows the progress dialog and requests /orders.json. mHandler parses the reply
 * into an Order and swaps its increase_products into mAddItems. The adapter keeps no copy and
 * reads mAddItems directly, so replacing the field and calling notifyDataSetChanged is enough to
 * refresh.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderProduct;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增项清单: 订单order_id的增项(increase_products)及其确认状态
 */
public class AddProductItemsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to Utils.get as the request code and matched in mHandler for the order reply.
	 */
	private static final int GETORDER_WHAT = 1;

	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	private ListView add_items_listview;
	private TextView empty_tv;

	private AddItemsAdapter mAdapter;
	private List<OrderProduct> mAddItems = new ArrayList<OrderProduct>();
	private AsyncHttpClient mClient;
	/**
	 * Set from the "order_id" extra; when the extra is absent it is -1 and is then sent as the
	 * string "-1".
	 */
	private Long mOrder_id;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cast before the switch, so msg.obj must be a String or null for any what value this
			// handler receives.
			String content = (String) msg.obj;
			switch (msg.what) {
			case GETORDER_WHAT:
				dismissDialog();
				Order order = mGson.fromJson(content, Order.class);
				// A null order or a missing increase_products leaves the previous list in place,
				// which starts empty and so keeps the empty view shown.
				if (order != null && order.increase_products != null) {
					mAddItems = order.increase_products;
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Both codes share one path: close the dialog and pass the body to
			// handlePARSERJSON_NET_FAILURE.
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
		setContentView(R.layout.activity_add_product_items);
		mOrder_id = getIntent().getLongExtra("order_id", -1);
		mClient = new AsyncHttpClient();
		initView();
		// Shown before the request; every case in mHandler closes it with dismissDialog.
		myProgressDialog.show();
		getNetData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		add_items_listview = (ListView) findViewById(R.id.add_items_listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("订单详情");
		actionbar_title_tv.setText(R.string.add_product_items_title_str);
		mClose_img.setOnClickListener(this);

		mAdapter = new AddItemsAdapter(this);
		add_items_listview.setAdapter(mAdapter);
		// empty_tv replaces the list whenever mAddItems has no entries.
		add_items_listview.setEmptyView(empty_tv);
	}

	@Override
	protected void getNetData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_type", "caruser");
		map.put("order_id", String.valueOf(mOrder_id));
		// App.mCarUser is read without a check, so it must be set before this screen opens.
		map.put("user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/orders.json", map, mHandler, GETORDER_WHAT, true, "v3", null);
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
		}
	}

	private class AddItemsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		AddItemsAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAddItems.size();
		}

		@Override
		public OrderProduct getItem(int position) {
			return mAddItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered; the ViewHolder kept in the tag
			// saves the three findViewById calls on reuse.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_add_product, null);
				holder.add_product_name_tv = (TextView) convertView.findViewById(R.id.add_product_name_tv);
				holder.add_product_price_tv = (TextView) convertView.findViewById(R.id.add_product_price_tv);
				holder.add_product_status_tv = (TextView) convertView.findViewById(R.id.add_product_status_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderProduct product = getItem(position);
			holder.add_product_name_tv.setText(product.product_name);
			// Price text is the yuan sign followed by total_price as Java prints it, e.g. a value
			// printing as 120.5 shows as ￥120.5.
			holder.add_product_price_tv.setText("￥" + product.total_price);
			// 2 待用户确认, 4 拒绝, 其余已同意
			if (product.selection_mode == 2) {
				holder.add_product_status_tv.setText(R.string.addition_pending_str);
			} else if (product.selection_mode == 4) {
				holder.add_product_status_tv.setText(R.string.addition_refused_str);
			} else {
				holder.add_product_status_tv.setText(R.string.addition_agreed_str);
			}
			return convertView;
		}

		class ViewHolder {
			TextView add_product_name_tv, add_product_price_tv, add_product_status_tv;
		}
	}
}
