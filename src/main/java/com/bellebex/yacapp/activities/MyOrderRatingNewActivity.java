/*
 * Shows the rating screen for one order. On creation it fetches the order by id and fills in the
 * product names, price, provider and service mode. The user picks stars in two rating grids and
 * may add a remark, which is posted as JSON. Both requests answer through one Handler keyed by
 * message code. A fetched order whose feedback is already committed is shown read-only, with the
 * submit button detached.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.ClientFeedback;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderProduct;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.PopHud;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.RatingGridView;

import java.util.HashMap;
import java.util.Map;

public class MyOrderRatingNewActivity extends BaseActivity implements ICounts, View.OnClickListener {
	
	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView service_provider, service_way;
	private TextView actionbar_title_tv;
	private TextView order_product_tv, order_price_tv;
	private RatingGridView keeper_rating, order_rating;
	private EditText rating_remark_edt;
	private Button commit_rating_btn;
	private ImageView introduce_pic;
	
	private Context mContext;
	private AsyncHttpClient mClient;
	/**
	 * Holds -1 when the intent has no "order_id" extra, and that value is sent as-is in both the
	 * fetch and the feedback request.
	 */
	private Long mOrder_id;
	/**
	 * These codes are passed to the Utils calls so the shared handler can tell the two replies
	 * apart; 98 and 99 are handled separately as failures.
	 */
	private static final int FEEDBACK_WHAT = 1, GETORDER_WHAT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_rating_new);
		mContext = this;
		mOrder_id = getIntent().getLongExtra("order_id", -1);
		mClient = new AsyncHttpClient();
		// Views must be bound before the fetch starts, because its reply writes into them through
		// the handler.
		initView();
		getNetData();
	}
	@Override
	protected void getNetData() {
		// Every value is sent as a string, e.g. an order id of 42 becomes "42"; the user id comes
		// from the App.mCarUser user.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_type", "caruser");
		params.put("order_id", String.valueOf(mOrder_id));
		params.put("user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/orders.json", params, mHandler,
				GETORDER_WHAT, true, "v3", null);
	}
	
	private void initView() {
		findViewById(R.id.head_ll).setOnClickListener(mSoftInputOnClickListener);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		
		order_product_tv = (TextView) findViewById(R.id.orderRating_product_name_tv);
		order_price_tv = (TextView) findViewById(R.id.orderRating_price_tv);
		keeper_rating = (RatingGridView) findViewById(R.id.orderRating_keeper_rating);
		order_rating = (RatingGridView) findViewById(R.id.orderRating_order_rating);
		rating_remark_edt = (EditText) findViewById(R.id.rating_remark_edt);
		commit_rating_btn = (Button) findViewById(R.id.commit_rating_btn);
		service_provider = (TextView) findViewById(R.id.orderRating_service_provider_tv);
		service_way = (TextView) findViewById(R.id.orderRating_service_way_tv);
		introduce_pic=(ImageView)findViewById(R.id.order_rating_pic);
		
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("我的订单");
		actionbar_title_tv.setText("评价");
		commit_rating_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		case R.id.commit_rating_btn:
			commitRating();
			break;
		}
		
	}
	
	private void commitRating() {
		// Each grid needs at least one selected star, otherwise only a toast is shown and nothing
		// is sent.
		if (keeper_rating.getSelectCount() < 1 ||
			order_rating.getSelectCount() < 1) {
			Toast.makeText(this, getResources().getString(R.string.please_rating), Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed in the handler, on the feedback reply or on a failure code.
		myProgressDialog.show();
		OrderRatingRequest rating_request = new OrderRatingRequest();
		rating_request.client_feedback = new ClientFeedback();
		rating_request.client_feedback.if_feedback_committed = true;
		rating_request.client_feedback.keeper_stars = keeper_rating.getSelectCount();
		rating_request.client_feedback.order_stars = order_rating.getSelectCount();
		String commit = rating_remark_edt.getText().toString().trim();
		// A blank or whitespace-only remark leaves comment null, which Gson omits from the JSON by
		// default.
		if (!TextUtils.isEmpty(commit)) {
			rating_request.client_feedback.comment = commit;
		}
		rating_request.order_id = mOrder_id;
		
		// Produces JSON shaped like {"client_feedback":{...},"order_id":42}, using the field names
		// of OrderRatingRequest unchanged.
		String json_str = new Gson().toJson(rating_request);
		Utils.post(this, mClient, "/feedback.json", json_str, mHandler,
				FEEDBACK_WHAT, true);
	}

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both reply types and the failure codes carry their payload as a String in msg.obj.
			String result = (String) msg.obj;
			switch (msg.what) {
			case GETORDER_WHAT:
				parserOrderJson(result);
				break;
			case FEEDBACK_WHAT:
				dismissDialog();
				PopHud.getInstace(mContext).success(
						mContext.getResources().getString(R.string.order_success), new PopHud.Callback() {
							@Override
							public void onCallback() {
								// RESULT_OK is set only after the success popup's callback, so the
								// caller learns that a rating was submitted.
								setResult(RESULT_OK);
								finish();
							}
						});
				break;
			// network or parse failure
			case 98:
			case 99:
				dismissDialog();
				String error = (String)msg.obj;
				handlePARSERJSON_NET_FAILURE(error);
				break;
			}
		}
	};
	
	private void parserOrderJson(String json_str) {
		Order order = new Gson().fromJson(json_str, Order.class);
		if (order != null) {
			initData(order);
		} else {
			// A null parse result is routed through the handler's code 98, so it follows the same
			// failure path as a network error.
			mHandler.sendEmptyMessage(98);
		}
	}
	
	private void initData(Order order) {
		// Names are joined with a trailing space, e.g. products "Wash" and "Wax" give "Wash Wax ".
		StringBuffer sb = new StringBuffer();
		for (OrderProduct product : order.products) {
			sb.append(product.product_name).append(" ");
		}
		order_product_tv.setText(sb.toString());
		order_price_tv.setText("￥" + order.total_price);
		// Only the first supplier is shown; with none, just the label is set.
		if (order.suppliers != null && order.suppliers.size() > 0) {
			service_provider.setText("服务商    " + order.suppliers.get(0).name);
		}else{
			service_provider.setText("服务商");
		}
		// Service types other than "keeper" and "self" leave the picture and text as the layout
		// defines them.
		if ("keeper".equals(order.service_type)) {
			introduce_pic.setImageResource(R.drawable.keeper_service_icon);
			service_way.setText("服务方式    " + getString(R.string.keeper_pickcar_service_str));
		} else if ("self".equals(order.service_type)) {
			introduce_pic.setImageResource(R.drawable.self_service_icon);
			service_way.setText("服务方式    " + getString(R.string.self_go_store_service_str));
		}
		// Earlier feedback is prefilled whenever the order was evaluated, but the inputs are
		// locked only if it was committed.
		if (order.customerEvaluated) {
			keeper_rating.setSelectCount(order.client_feedback.keeper_stars);
			order_rating.setSelectCount(order.client_feedback.order_stars);
			rating_remark_edt.setText(order.client_feedback.comment);
			if (order.client_feedback.if_feedback_committed) {
				keeper_rating.setEnabled(false);
				order_rating.setEnabled(false);
				rating_remark_edt.setEnabled(false);
				// Dropping the listener stops a second submission even though the button stays
				// visible.
				commit_rating_btn.setOnClickListener(null);
				commit_rating_btn.setBackgroundResource(R.drawable.bg_buttom_pressed);
				commit_rating_btn.setText(getString(R.string.has_ratted));
			}
		}
		
	}
	
	class OrderRatingRequest {
		ClientFeedback client_feedback;
		Long order_id;
	}
}
