/*
 * Shows the success screen after ordering or paying. The boolean "flag" extra picks the title and
 * message: true selects the payment texts, and false (also the default) the order texts. The close
 * icon and the home button both bring MainActivity forward and then call closeActivities.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;

/**
 * 下单/支付成功页面: flag为true表示已支付, 按钮回到首页
 */
public class PlaceOrderOKActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionbar_title_tv;
	private ImageView mClose_img;
	private TextView place_order_ok_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order_ok);
		boolean flag = getIntent().getBooleanExtra("flag", false);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		place_order_ok_tv = (TextView) findViewById(R.id.place_order_ok_tv);

		actionbar_title_tv.setText(flag ? R.string.pay_success_str : R.string.place_order_success_str);
		place_order_ok_tv.setText(flag ? R.string.pay_success_msg_str : R.string.place_order_success_msg_str);
		mClose_img.setOnClickListener(this);
		findViewById(R.id.back_home_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_img:
		case R.id.back_home_btn:
			// 回到首页
			Intent intent = new Intent(this, MainActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused and
			// the activities above it are removed, rather than a new copy being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			closeActivities();
			break;
		}
	}
}
