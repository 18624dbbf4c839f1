/*
 * Lists the refund steps of one order. onCreate reads order_id, shows the progress dialog and
 * requests the steps. mHandler parses the JSON array into RefundProcess objects and hands them to
 * RefundProcessAdapter through setData. The empty view shows until data arrives and whenever the
 * adapter reports no rows. Back finishes this screen; the close icon calls closeActivities.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.RefundProcessAdapter;
import com.bellebex.yacapp.domain.RefundProcess;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退款流程: 订单order_id的退款步骤
 */
public class RefundProcessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags the refund-process request. It must differ from the failure codes 98 and 99.
	 */
	private static final int GET_REFUND_PROCESS_WHAT = 1;

	private LinearLayout back_ll;
	private TextView back_tv;
	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	private ListView refund_listview;
	private TextView empty_tv;

	private RefundProcessAdapter mAdapter;
	private AsyncHttpClient mClient;
	private Long mOrder_id;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case GET_REFUND_PROCESS_WHAT:
				dismissDialog();
				// The TypeToken keeps the generic list type for Gson. A null result, such as from
				// an empty body, leaves the adapter unchanged.
				List<RefundProcess> list = mGson.fromJson(content, new TypeToken<List<RefundProcess>>() {
				}.getType());
				if (list != null)
					mAdapter.setData(list);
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
		setContentView(R.layout.activity_refund_process);
		// A missing extra yields -1, which is then sent as the order_id parameter.
		mOrder_id = getIntent().getLongExtra("order_id", -1);
		mClient = new AsyncHttpClient();
		initView();
		// The dialog is dismissed in each handled branch of mHandler.
		myProgressDialog.show();
		getNetData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_tv = (TextView) findViewById(R.id.back_tv);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		refund_listview = (ListView) findViewById(R.id.refund_listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		back_tv.setText("我的订单");
		actionbar_title_tv.setText(R.string.refund_process_title_str);
		mClose_img.setOnClickListener(this);

		mAdapter = new RefundProcessAdapter(this);
		refund_listview.setAdapter(mAdapter);
		// The list switches to empty_tv while the adapter has no rows.
		refund_listview.setEmptyView(empty_tv);
	}

	@Override
	protected void getNetData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", String.valueOf(mOrder_id));
		// order_id is sent as decimal text, and the reply is handled under
		// GET_REFUND_PROCESS_WHAT.
		Utils.get(this, mClient, "/order/refund_process.json", map, mHandler, GET_REFUND_PROCESS_WHAT, true);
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
}
