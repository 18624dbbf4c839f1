/*
 * Lets the user add a car. On start it fetches the brand list, sorts it with PinyinComparator and
 * shows it. Choosing a brand swaps the brand list for that brand's model list; choosing a model
 * swaps back and records the choice in mCarModel. Save checks brand, model and plate number and
 * posts the car as JSON. The car parsed from the reply is returned to the caller under "car" with
 * RESULT_OK. All network replies go through mHandler, keyed by the two what codes.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CarBrand;
import com.bellebex.yacapp.domain.Licence;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.PinyinComparator;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.MyToast;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加车辆: 品牌和车型, 车牌和发动机号. 创建成功后以"car"返回RESULT_OK
 */
public class PickCarActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tags the brand-list request. It must differ from CREATE_CAR_WHAT and from the failure codes
	 * 98 and 99.
	 */
	private static final int GET_CAR_BRANDS_WHAT = 1;
	/**
	 * Tags the create request. mHandler finishes the activity when a reply arrives with this code.
	 */
	private static final int CREATE_CAR_WHAT = 2;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private TextView save_tv;
	private TextView brand_tv;
	private EditText province_ed;
	private EditText number_ed;
	private EditText engine_number_ed;
	private ListView brand_listview;
	private ListView model_listview;
	/**
	 * Replaced wholesale when the brands arrive and handed to the adapter through updateData. The
	 * list created in initView only serves the empty first draw.
	 */
	private List<CarBrand> mCarBrands;
	private CarBrand mCarBrand;// 选中的品牌
	/**
	 * Reset to null whenever a brand is picked, so a model chosen under an earlier brand can't be
	 * saved with a different one.
	 */
	private CarBrand.Model mCarModel;// 选中的车型
	private MyAdapter myAdapter;
	private AsyncHttpClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		setContentView(R.layout.activity_pick_car);
		initView();
		initData();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		// The close icon is hidden, so back and a successful save are the only ways out.
		findViewById(R.id.close_img).setVisibility(View.GONE);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setVisibility(View.VISIBLE);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.add_car_str);

		brand_tv = (TextView) findViewById(R.id.brand_tv);
		province_ed = (EditText) findViewById(R.id.province_ed);
		number_ed = (EditText) findViewById(R.id.number_ed);
		engine_number_ed = (EditText) findViewById(R.id.engine_number_ed);
		brand_listview = (ListView) findViewById(R.id.brand_listview);
		model_listview = (ListView) findViewById(R.id.model_listview);
		mCarBrands = new ArrayList<CarBrand>();
		myAdapter = new MyAdapter(this, mCarBrands);
		brand_listview.setAdapter(myAdapter);
		brand_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current, already sorted list.
				mCarBrand = myAdapter.getItem(position);
				mCarModel = null;
				brand_tv.setText(mCarBrand.name);
				showModels();
			}
		});
		model_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mCarBrand.models directly. This works because showModels
				// built the adapter from that same list in the same order.
				mCarModel = mCarBrand.models.get(position);
				// The label shows brand, category and model separated by single spaces.
				brand_tv.setText(mCarBrand.name + " " + mCarModel.category + " " + mCarModel.model);
				model_listview.setVisibility(View.GONE);
				// Puts the brand list back so the user can pick again.
				brand_listview.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 选中品牌的车型列表
	 */
	private void showModels() {
		// Builds one "category model" string per model, in list order, keeping positions aligned
		// with mCarBrand.models for the click handler.
		List<String> names = new ArrayList<String>();
		for (CarBrand.Model model : mCarBrand.models)
			names.add(model.category + " " + model.model);
		model_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		model_listview.setVisibility(View.VISIBLE);
		// Only one of the two lists is visible at a time.
		brand_listview.setVisibility(View.GONE);
	}

	/**
	 * 车辆品牌
	 */
	private void initData() {
		myProgressDialog.show();
		// Sends no query parameters (null map), and the reply is handled under
		// GET_CAR_BRANDS_WHAT.
		Utils.get(this, mClient, "/car_brands.json", null, mHandler, GET_CAR_BRANDS_WHAT, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.save_tv:
			createCar();
			break;
		}
	}

	/**
	 * 创建车辆: 品牌, 车型和车牌号必填
	 */
	private void createCar() {
		// The checks run in the order brand, model, plate number. The first failure shows a 1000
		// ms toast and returns, so each tap shows at most one message.
		if (mCarBrand == null) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.pick_brand_str), 1000L).show();
			return;
		}
		if (mCarModel == null) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.pick_model_str), 1000L).show();
			return;
		}
		String number = number_ed.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.number_hint_str), 1000L).show();
			return;
		}
		Car car = new Car();
		car.brand = mCarBrand.name;
		car.category = mCarModel.category;
		car.model = mCarModel.model;
		car.model_type = mCarModel.model_type;
		car.licence = new Licence();
		// Province and engine number may be empty strings; only the plate number is required.
		car.licence.province = province_ed.getText().toString().trim();
		car.licence.number = number;
		car.engine_number = engine_number_ed.getText().toString().trim();
		myProgressDialog.show();
		// The body is the Car serialised by Gson. The progress dialog stays up until mHandler
		// handles the reply.
		Utils.post(this, mClient, "/car/create.json", mGson.toJson(car), mHandler, CREATE_CAR_WHAT, true);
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
			case GET_CAR_BRANDS_WHAT:
				dismissDialog();
				Type type = new TypeToken<List<CarBrand>>() {
				}.getType();
				// The reply is a JSON array. It is parsed with a TypeToken because a plain class
				// literal cannot express List<CarBrand>.
				mCarBrands = mGson.fromJson(content, type);
				// 按首字母排序
				Collections.sort(mCarBrands, new PinyinComparator());
				// After this call the field and the adapter hold the same list.
				myAdapter.updateData(mCarBrands);
				break;
			case CREATE_CAR_WHAT:
				dismissDialog();
				// The object returned to the caller is the one parsed from the server reply, not
				// the one built in createCar.
				Car car = mGson.fromJson(content, Car.class);
				Intent intent = new Intent();
				// This putExtra overload needs Car to be Serializable or Parcelable.
				intent.putExtra("car", car);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * Keeps its own list reference, which updateData replaces.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CarBrand> list;

		public MyAdapter(Context context, List<CarBrand> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void updateData(List<CarBrand> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CarBrand getItem(int position) {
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
				convertView = mInflater.inflate(R.layout.item_car_brand, null);
				holder.first_letter_tv = (TextView) convertView.findViewById(R.id.first_letter_tv);
				holder.brand_name_tv = (TextView) convertView.findViewById(R.id.brand_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarBrand carBrand = getItem(position);
			// The first letter is set on every row, not only on the first row of a letter group.
			holder.first_letter_tv.setText(carBrand.first_letter);
			holder.brand_name_tv.setText(carBrand.name);
			return convertView;
		}

		class ViewHolder {
			TextView first_letter_tv, brand_name_tv;
		}
	}
}
