/*
 * Shows the pickup agreement text under a fixed title; the back control finishes this screen and
 * the close icon calls closeActivities.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;

public class MyAgreementActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myagreement);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setOnClickListener(this);

		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText("接车协议");
		TextView agreement_tv1 = (TextView) findViewById(R.id.agreement_tv1);
		// Formats the string resource with a single space as its only argument.
		agreement_tv1.setText(getString(R.string.agreement_str1, " "));
	}

	@Override
	public void onClick(View v) {
		if (R.id.back_ll == v.getId()) {
			finish();
		} else if (R.id.close_img == v.getId()) {
			closeActivities();
		}
	}
}
