/*
 * Edits the licence province, licence number and engine number of the Car passed in the intent,
 * then saves it. onCreate reads the car and initView fills the three fields from it. Save copies
 * the trimmed text back into the same Car and posts it as JSON to /car/update.json. mHandler then
 * parses the reply into a new Car, returns it as the "car" extra with RESULT_OK and closes.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 车辆设置: 修改传入车辆("car")的车牌和发动机号, 保存后以"car"返回RESULT_OK
 */
public class CarSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final int UPDATE_CAR_WHAT = 1;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private TextView save_tv;
	private EditText province_ed;
	private EditText number_ed;
	private EditText engine_number_ed;
	private Car mCar;
	private AsyncHttpClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		// Read before initView, which dereferences mCar.licence, so the intent must carry a Car
		// whose licence is non-null.
		mCar = (Car) getIntent().getSerializableExtra("car");
		setContentView(R.layout.activity_car_setting);
		initView();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setVisibility(View.GONE);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setVisibility(View.VISIBLE);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.car_setting_str);

		province_ed = (EditText) findViewById(R.id.province_ed);
		number_ed = (EditText) findViewById(R.id.number_ed);
		engine_number_ed = (EditText) findViewById(R.id.engine_number_ed);
		province_ed.setText(mCar.licence.province);
		number_ed.setText(mCar.licence.number);
		engine_number_ed.setText(mCar.engine_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.save_tv:
			updateCar();
			break;
		}
	}

	/**
	 * 保存车牌和发动机号
	 */
	private void updateCar() {
		// The edits are written into mCar before the request, so the local object holds them even
		// if the save fails.
		mCar.licence.province = province_ed.getText().toString().trim();
		mCar.licence.number = number_ed.getText().toString().trim();
		mCar.engine_number = engine_number_ed.getText().toString().trim();
		myProgressDialog.show();
		Utils.post(this, mClient, "/car/update.json", mGson.toJson(mCar), mHandler, UPDATE_CAR_WHAT, true);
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
			case UPDATE_CAR_WHAT:
				dismissDialog();
				// The reply body, not the locally edited copy, becomes the car returned to the
				// caller.
				mCar = mGson.fromJson(content, Car.class);
				Intent intent = new Intent();
				intent.putExtra("car", mCar);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
}
