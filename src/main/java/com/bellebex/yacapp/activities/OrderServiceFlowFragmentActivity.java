/*
 * Shows the service progress of one order. onCreate reads order_id from the intent, shows the
 * progress dialog and requests the flow. The reply comes back through mHandler, which parses it
 * with Gson and fills the header views and the step list in initData. The inner FlowItemsAdapter
 * reads the activity's mItems field directly, so the step rows refresh only when that field is
 * replaced and notifyDataSetChanged is called. Back finishes only this screen, while the close
 * icon calls closeActivities.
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
import com.bellebex.yacapp.domain.OrderServiceFlow;
import com.bellebex.yacapp.domain.OrderServiceFlowItem;
import com.bellebex.yacapp.domain.Picture;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务进度: 订单order_id的服务流程(当前环节和各步骤记录)
 */
public class OrderServiceFlowFragmentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags the service-flow request: it is passed to Utils.get and matched in mHandler. It must
	 * stay different from 98 and 99, which the handler uses for the failure path.
	 */
	private static final int GET_SERVICE_FLOW_WHAT = 1;

	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	private ImageView flow_icon_img;
	private TextView flow_name_tv, flow_status_tv, flow_time_tv, flow_address_tv, flow_tip_tv;
	private ListView flow_listview;
	private TextView empty_tv;

	private FlowItemsAdapter mAdapter;
	/**
	 * Starts as an empty list, so getCount returns 0 and the empty view shows until the reply
	 * arrives. initData later replaces this reference with the server's list.
	 */
	private List<OrderServiceFlowItem> mItems = new ArrayList<OrderServiceFlowItem>();
	private AsyncHttpClient mClient;
	private Long mOrder_id;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the response text for the success code and for the failure codes
			// alike.
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_SERVICE_FLOW_WHAT:
				dismissDialog();
				// Gson yields null when content is null or empty, and in that case no view is
				// filled in.
				OrderServiceFlow flow = mGson.fromJson(content, OrderServiceFlow.class);
				if (flow != null)
					initData(flow);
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
		setContentView(R.layout.activity_order_service_flow);
		// A missing extra yields -1, which getNetData sends unchanged as the order_id parameter.
		mOrder_id = getIntent().getLongExtra("order_id", -1);
		mClient = new AsyncHttpClient();
		initView();
		// The dialog is shown before the request, and every handled branch of mHandler dismisses
		// it.
		myProgressDialog.show();
		getNetData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		flow_icon_img = (ImageView) findViewById(R.id.flow_icon_img);
		flow_name_tv = (TextView) findViewById(R.id.flow_name_tv);
		flow_status_tv = (TextView) findViewById(R.id.flow_status_tv);
		flow_time_tv = (TextView) findViewById(R.id.flow_time_tv);
		flow_address_tv = (TextView) findViewById(R.id.flow_address_tv);
		flow_tip_tv = (TextView) findViewById(R.id.flow_tip_tv);
		flow_listview = (ListView) findViewById(R.id.flow_listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("我的订单");
		actionbar_title_tv.setText(R.string.service_flow_title_str);
		mClose_img.setOnClickListener(this);

		mAdapter = new FlowItemsAdapter(this);
		flow_listview.setAdapter(mAdapter);
		// The list view switches to empty_tv whenever the adapter count is 0, which covers both
		// the time before data arrives and a flow whose items are empty.
		flow_listview.setEmptyView(empty_tv);
	}

	@Override
	protected void getNetData() {
		Map<String, String> map = new HashMap<String, String>();
		// The Long is sent as decimal text, so an id of 1024 becomes "1024".
		map.put("order_id", String.valueOf(mOrder_id));
		Utils.get(this, mClient, "/order/service_flow.json", map, mHandler, GET_SERVICE_FLOW_WHAT, true);
	}

	private void initData(OrderServiceFlow flow) {
		mImageLoader.displayImage(flow.icon, flow_icon_img, mOptions);
		flow_name_tv.setText(flow.name);
		flow_status_tv.setText(flow.order_status);
		flow_time_tv.setText(flow.time);
		flow_address_tv.setText(flow.address);
		flow_tip_tv.setText(flow.tip);
		// A null items field keeps the current list, so a reply without steps leaves the rows
		// already shown.
		if (flow.items != null) {
			// This replaces the reference that the adapter reads. notifyDataSetChanged must
			// follow, or the ListView keeps using the old count.
			mItems = flow.items;
			mAdapter.notifyDataSetChanged();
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
		}
	}

	/**
	 * 每个步骤: 名称 + 照片
	 */
	private class FlowItemsAdapter extends BaseAdapter {
		/**
		 * Used to read the display density and to create the per-picture ImageViews.
		 */
		private Context context;
		private LayoutInflater inflater;

		FlowItemsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public OrderServiceFlowItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_service_flow, null);
				holder.flow_item_name_tv = (TextView) convertView.findViewById(R.id.flow_item_name_tv);
				holder.flow_item_pics_ll = (LinearLayout) convertView.findViewById(R.id.flow_item_pics_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderServiceFlowItem item = getItem(position);
			holder.flow_item_name_tv.setText(item.name);
			// Clears the pictures left in a recycled row first; otherwise a reused view would show
			// the previous step's thumbnails followed by this step's.
			holder.flow_item_pics_ll.removeAllViews();
			if (item.pics != null) {
				// Converts 60 dp to pixels: a density of 2.0 gives 120 by 120 px, and 1.5 gives
				// 90. The cast truncates any fraction.
				int size = (int) (60 * context.getResources().getDisplayMetrics().density);
				for (Picture pic : item.pics) {
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.flow_item_pics_ll.addView(imageView, new LinearLayout.LayoutParams(size, size));
					// A new ImageView is created for each picture on every bind, and the shared
					// image loader fills it from the thumbnail URL.
					mImageLoader.displayImage(pic.thumbnail_url, imageView, mOptions);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView flow_item_name_tv;
			LinearLayout flow_item_pics_ll;
		}
	}
}
