/*
 * Shows the traffic violations for the car passed in the launching intent under "car". The header
 * shows its licence, brand and image, and a request sends the licence and engine number. The JSON
 * reply is parsed into a list that drives the totals and the list rows. Request results arrive on
 * mHandler, which stops the pull-to-refresh header and hands the text to parserContent, which then
 * posts a follow-up message so the redraw happens in a later handler pass. Pull-to-refresh and a
 * successful return from the car settings screen both rerun initData with the current mCar.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CarViolation;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarViolationActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private XListView violation_listview;
	private List<CarViolation> mCarViolations;
	private Car mCar;
	private MyAdapter myAdapter;
	private AsyncHttpClient mClient;
	private static final int GET_CAR_VIOLATION_WHAT = 1;
	private Gson mGson;
	private LinearLayout back_ll,empry_error_view;
	private ImageButton close_img;
	private TextView actionbar_title_tv;
	private ImageView car_brand_img;
	private TextView car_licence_tv;
	private TextView car_brand_tv, violation_num_tv, pay_fine_tvm, grade_num_tv;
	private RelativeLayout empty_view , car_msg_ll;
	private View violation_line; 
	private LinearLayout violation_value_layout;
	/**
	 * Request results are dispatched here by their code. Codes 1, 99 and 98 each dismiss the
	 * progress dialog and stop the refresh header before acting, while 97 only redraws.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			String content = (String)msg.obj;
			switch (msg.what) {
			case GET_CAR_VIOLATION_WHAT:
				dismissDialog();
				violation_listview.stopRefresh();
				parserContent(content);
				break;
				
			// Passes the message text to the inherited failure handler.
			case 99:
				dismissDialog();
				violation_listview.stopRefresh();
				handlePARSERJSON_NET_FAILURE(content);
				break;
				
			// Sent by parserContent when the body is empty; only the error view is shown, and the
			// old rows stay.
			case 98:
				dismissDialog();
				violation_listview.stopRefresh();
				empry_error_view.setVisibility(View.VISIBLE);
				break;
				
			case 97:
				invalidateView();
				break;

			}
		};
	};
	
	 /**
	  * Totals are recomputed from scratch on each call: two rows with money 200 and 50 and fen 3
	  * and 0 show 2, 250.0 and 3. The adapter must be given the list again because parserContent
	  * replaces mCarViolations with a new object.
	  */
	 private void invalidateView(){
		 empry_error_view.setVisibility(View.GONE);
		 violation_num_tv.setText(String.valueOf(mCarViolations.size()));
		 double price = 0;
		 int fen = 0;
		 for (CarViolation item : mCarViolations) {
			price +=item.money;
			fen +=item.fen;
		}
		 pay_fine_tvm.setText(String.valueOf(price));
		 grade_num_tv.setText(String.valueOf(fen));
		 myAdapter.updateData(mCarViolations);
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		mGson = new Gson();
		Intent intent = getIntent();
		mCar = (Car)intent.getSerializableExtra("car");
		setContentView(R.layout.activity_car_violation);
		initView();
		// The dialog is shown before initData so that both its early-return branch and the handler
		// have a dialog to dismiss.
		myProgressDialog.show();
		initData();
		
	}
	
	private void initData(){
		// Without a plate number or engine number no query is sent, and the error view is shown
		// instead.
		if (mCar != null) {
			if(TextUtils.isEmpty(mCar.licence.number) || TextUtils.isEmpty(mCar.engine_number)){
				dismissDialog();
				violation_listview.stopRefresh();
				empry_error_view.setVisibility(View.VISIBLE);
				return;
			}
		}
		String url = "/cars/violation.json";
		Map<String, String> map = new HashMap<String, String>();
		String carid = null;
		try {
            // Province and number are joined into one string and encoded as UTF-8. If encoding
            // fails, carid stays null and is still put in the map.
            carid = URLEncoder.encode(mCar.licence.province + mCar.licence.number, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("carid",carid);
		map.put("motor", mCar.engine_number);
		// The reply comes back to mHandler under GET_CAR_VIOLATION_WHAT.
		Utils.get(this, mClient, url, map, mHandler, GET_CAR_VIOLATION_WHAT, true);
	}
	
	private void initView(){
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		close_img = (ImageButton)findViewById(R.id.close_img);
		actionbar_title_tv = (TextView)findViewById(R.id.actionbar_title_tv);
		car_brand_img = (ImageView) findViewById(R.id.car_brand_img);
		car_licence_tv = (TextView) findViewById(R.id.car_licence_tv);
		car_brand_tv = (TextView) findViewById(R.id.car_brand_tv);
		violation_num_tv = (TextView) findViewById(R.id.violation_num_tv);
		pay_fine_tvm = (TextView) findViewById(R.id.pay_fine_tv);
		grade_num_tv = (TextView) findViewById(R.id.grade_num_tv);
		violation_listview = (XListView)findViewById(R.id.violation_listview);
		empty_view = (RelativeLayout)findViewById(R.id.empty_view);
		empry_error_view = (LinearLayout)findViewById(R.id.empry_error_view);
		findViewById(R.id.textview3).setOnClickListener(this);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		close_img.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.voilation_check_str);

		if (mCar != null && mCar.brand_img_url != null)
			mImageLoader.displayImage(mCar.brand_img_url.thumbnail_url,
					car_brand_img, mOptions);

		if (mCar != null && mCar.licence != null)
			car_licence_tv.setText(mCar.licence.toString());
		
		// Null fields show as "null" here, because StringBuffer appends them as text.
		StringBuffer buffer = new StringBuffer();
		buffer.append(mCar.brand).append(" ").append(mCar.category).append(" ").append(mCar.model);
		car_brand_tv.setText(buffer.toString());
		
		violation_listview.setEmptyView(empty_view);
		// The adapter starts on this same list object, so it stays empty until the first reply
		// replaces the list.
		mCarViolations = new ArrayList<CarViolation>();
		myAdapter = new MyAdapter(this, mCarViolations);
		violation_listview.setAdapter(myAdapter);
		violation_listview.setXListViewListener(this);
		// Only pull-to-refresh is used here; onLoadMore does nothing.
		violation_listview.setPullLoadEnable(false);
		
		car_msg_ll = (RelativeLayout) findViewById(R.id.car_msg_ll);
		violation_line = findViewById(R.id.violation_line);
		violation_value_layout = (LinearLayout) findViewById(R.id.violation_value_layout);
	}
	
	/**
	 * Shows or hides the car header, the divider line and the value row together.
	 */
	private void errorHideShow(boolean visiable){
		if (visiable) {
			car_msg_ll.setVisibility(View.VISIBLE);
			violation_line.setVisibility(View.VISIBLE);
			violation_value_layout.setVisibility(View.VISIBLE);
		}else {
			car_msg_ll.setVisibility(View.GONE);
			violation_line.setVisibility(View.GONE);
			violation_value_layout.setVisibility(View.GONE);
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

		// Opens car settings with fromcode 1; the edited car comes back through onActivityResult.
		case R.id.textview3:
			Intent i = new Intent(this,CarSettingActivity.class);
			i.putExtra("fromcode",1);;
			i.putExtra("car",mCar);
			startActivityForResult(i,OPENCAR_SETTING_REQUEST);
			break;
		}
	}
	
	/**
	 * Empty text counts as a failure (code 98). A body that parses to null or to an empty list
	 * clears the rows and totals, shows the empty view and hides the error view.
	 */
	private void parserContent(String content) {
		if(!TextUtils.isEmpty(content)){
			Type type = new TypeToken<List<CarViolation>>() {
			}.getType();
			mCarViolations = mGson.fromJson(content, type);
			if(null != mCarViolations && mCarViolations.size() > 0){
				// Posting 97 instead of calling invalidateView directly defers the redraw to a
				// later handler pass.
				mHandler.sendEmptyMessage(97);
			}else{
				mCarViolations = new ArrayList<CarViolation>();
				invalidateView();
				empry_error_view.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
			}
		}else {
			mHandler.sendEmptyMessage(98);
		}
	}
	
	/**
	 * Keeps its own reference to the row list, so updateData must be called whenever the activity
	 * swaps in a new list.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CarViolation> list;

		public MyAdapter(Context context,List<CarViolation> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
		}
		
		public void updateData(List<CarViolation> list){
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CarViolation getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused; the holder kept in the view tag caches their
			// text views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_violation_listview, null);
				holder.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				holder.count_tv = (TextView) convertView
						.findViewById(R.id.count_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.voilation_action_tv = (TextView) convertView
						.findViewById(R.id.voilation_action_tv);
				holder.voilation_address_tv = (TextView) convertView
						.findViewById(R.id.voilation_address_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarViolation carViolation = getItem(position);
			holder.price_tv.setText(String.valueOf(carViolation.money));
			holder.count_tv.setText(String.valueOf(carViolation.fen));
			// The time is set only when the date splits into exactly two parts. Otherwise a reused
			// row keeps its previous time text.
			if(!TextUtils.isEmpty(carViolation.date)){
				String[] date_info = Utils2.getDateFromUTC4(carViolation.date);
				if(null != date_info && date_info.length == 2)
					holder.time_tv.setText(date_info[0] + " " + date_info[1]);
			}
			holder.voilation_action_tv.setText(carViolation.act);
			holder.voilation_address_tv.setText(carViolation.area);
			return convertView;
		}

		class ViewHolder {
			TextView price_tv, count_tv, time_tv, voilation_action_tv,voilation_address_tv;
		}
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private static final int OPENCAR_SETTING_REQUEST = 3;
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Only a successful return from settings updates the header and starts a fresh query
	        // with the returned car.
	        if(requestCode == OPENCAR_SETTING_REQUEST && resultCode == RESULT_OK){
	           
	        	mCar = (Car) data.getSerializableExtra("car");
	        	car_licence_tv.setText(mCar.licence.toString());
	        	car_brand_tv.setText(mCar.brand + " " + mCar.category + " " + mCar.model);
				initData();
	        }
	        
	    }
}
