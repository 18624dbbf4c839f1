/*
 * Shows the user's cars and, depending on the "fromcode" extra, either returns the tapped car to
 * the caller or opens its violation screen. initData skips the request when Utils2.isLogin() is
 * false; otherwise it shows the dialog and asks /cars.json. mHandler parses the list and replaces
 * both mCars and the adapter's list. A car added through PickCarActivity is kept in the static
 * newCar before the list reloads. newCar is reset to null each time this screen is created.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的车辆. fromcode 4: 选择一辆车, 以"car"返回RESULT_OK; 否则点击车辆查看违章
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {
	private static final int GET_CARS_WHAT = 1;
	/**
	 * Only fromcode 4 enables pick-and-return; 0, the default when the extra is missing, and any
	 * other value open the violation screen.
	 */
	private static final int SELECT_ONE_CAR = 4;// 选车
	private static final int PICK_CAR_REQUEST = 3;// 添加车辆
	/** 本次添加但没有选中的车辆, 选车的页面在没有返回车辆时使用 */
	public static Car newCar;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private ListView car_listview;
	private List<Car> mCars;
	private MyAdapter myAdapter;
	private AsyncHttpClient mClient;
	private int fromcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		fromcode = getIntent().getIntExtra("fromcode", 0);
		// Cleared here so a car added on an earlier visit is not reported again.
		newCar = null;
		setContentView(R.layout.activity_my_car);
		initView();
		initData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setOnClickListener(this);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.my_car_str);
		findViewById(R.id.add_car_btn).setOnClickListener(this);

		car_listview = (ListView) findViewById(R.id.car_listview);
		car_listview.setEmptyView(findViewById(R.id.empty_view));
		mCars = new ArrayList<Car>();
		// The adapter first shares mCars; after each reply both point to the parsed list, so mCars
		// and the adapter stay in step.
		myAdapter = new MyAdapter(this, mCars);
		car_listview.setAdapter(myAdapter);
		car_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current list, which is the last list parsed from
				// the server.
				Car car = myAdapter.getItem(position);
				if (fromcode == SELECT_ONE_CAR) {
					Intent intent = new Intent();
					intent.putExtra("car", car);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// 查看违章
					Intent intent = new Intent(MyCarActivity.this, CarViolationActivity.class);
					intent.putExtra("car", car);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 当前用户的车辆
	 */
	private void initData() {
		// Without a login no request is sent, so no dialog is shown and the list stays empty.
		if (!Utils2.isLogin())
			return;
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("car_user_id", String.valueOf(App.mCarUser.user_id));
		Utils.get(this, mClient, "/cars.json", map, mHandler, GET_CARS_WHAT, true);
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
		case R.id.add_car_btn:
			Intent intent = new Intent(this, PickCarActivity.class);
			startActivityForResult(intent, PICK_CAR_REQUEST);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加的车辆先记在newCar, 再刷新列表
		if (requestCode == PICK_CAR_REQUEST && resultCode == RESULT_OK) {
			// data is dereferenced directly, so a RESULT_OK return must carry an intent.
			newCar = (Car) data.getSerializableExtra("car");
			initData();
		}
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
				dismissDialog();
				handlePARSERJSON_NET_FAILURE(content);
				break;
			case GET_CARS_WHAT:
				dismissDialog();
				Type type = new TypeToken<List<Car>>() {
				}.getType();
				// Gson needs the TypeToken to keep Car as the element type.
				mCars = mGson.fromJson(content, type);
				myAdapter.updateData(mCars);
				break;
			}
		}
	};

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Car> list;

		public MyAdapter(Context context, List<Car> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void updateData(List<Car> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Car getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_my_car, null);
				holder.car_brand_img = (ImageView) convertView.findViewById(R.id.car_brand_img);
				holder.car_licence_tv = (TextView) convertView.findViewById(R.id.car_licence_tv);
				holder.car_brand_tv = (TextView) convertView.findViewById(R.id.car_brand_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Car car = getItem(position);
			// The brand thumbnail loads only when brand_img_url is present; the licence line
			// relies on licence being non-null and uses its toString.
			if (car.brand_img_url != null)
				mImageLoader.displayImage(car.brand_img_url.thumbnail_url, holder.car_brand_img, mOptions);
			holder.car_licence_tv.setText(car.licence.toString());
			holder.car_brand_tv.setText(car.brand);
			return convertView;
		}

		class ViewHolder {
			ImageView car_brand_img;
			TextView car_licence_tv, car_brand_tv;
		}
	}
}
