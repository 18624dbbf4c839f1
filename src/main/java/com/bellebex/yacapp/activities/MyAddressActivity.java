/*
 * Lists the current user's saved addresses and opens LocationModificationActivity to add or edit
 * one. initData shows the progress dialog and requests /addresses.json for App.mCarUser. mHandler
 * parses the reply into a list of Location and hands it to the adapter. Adding passes fromcode 3,
 * and editing passes fromcode 5 plus the tapped Location. Each code is also the request code, and
 * any RESULT_OK return triggers a fresh load.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.adapter.MySearchLocationAdapter;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用地址: 新增(fromcode 3)或点击修改(fromcode 5)地址, 保存后刷新列表
 */
public class MyAddressActivity extends BaseActivity implements View.OnClickListener {
	private static final int GET_ADDRESSES_WHAT = 1;
	private static final int CREATE_LOCATION_REQUEST = 3;// 新地址
	private static final int MODIFIY_LOCATION_REQUEST = 5;// 修改地址
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private ListView address_listview;
	private MySearchLocationAdapter mySearchLocationAdapter;
	private AsyncHttpClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		setContentView(R.layout.activity_my_address);
		initView();
		initData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setOnClickListener(this);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.my_address_str);
		findViewById(R.id.add_address_btn).setOnClickListener(this);

		address_listview = (ListView) findViewById(R.id.address_listview);
		address_listview.setEmptyView(findViewById(R.id.empty_view));
		// Starts with an empty list so the adapter has data before the first reply; updateData
		// replaces it later.
		mySearchLocationAdapter = new MySearchLocationAdapter(this, new ArrayList<Location>());
		address_listview.setAdapter(mySearchLocationAdapter);
		address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyAddressActivity.this, LocationModificationActivity.class);
				intent.putExtra("fromcode", MODIFIY_LOCATION_REQUEST);
				// position maps straight to the adapter index because no header views are added to
				// this list.
				intent.putExtra("location", mySearchLocationAdapter.getItem(position));
				startActivityForResult(intent, MODIFIY_LOCATION_REQUEST);
			}
		});
	}

	/**
	 * 当前用户的地址
	 */
	private void initData() {
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// Requires App.mCarUser to be non-null when this runs.
		map.put("user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/addresses.json", map, mHandler, GET_ADDRESSES_WHAT, true);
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
		case R.id.add_address_btn:
			Intent intent = new Intent(this, LocationModificationActivity.class);
			intent.putExtra("fromcode", CREATE_LOCATION_REQUEST);
			startActivityForResult(intent, CREATE_LOCATION_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新增或修改成功后刷新
		if (resultCode == RESULT_OK)
			initData();
	}

	/**
	 * Handler for network
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String content = (String) msg.obj;
			switch (msg.what) {
			case 98:// json解析错误
			case 99:
				// Both failure codes close the dialog and leave the current list as it was.
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			case GET_ADDRESSES_WHAT:
				dismissDialog();
				Type type = new TypeToken<List<Location>>() {
				}.getType();
				// Gson needs the TypeToken to keep Location as the element type; a raw List would
				// come back holding untyped maps.
				List<Location> locations = mGson.fromJson(content, type);
				mySearchLocationAdapter.updateData(locations);
				break;
			}
		}
	};
}
