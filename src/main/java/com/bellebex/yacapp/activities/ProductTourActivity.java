/*
 * Shows the product tour with the swipe-back gesture turned off. Its start button opens
 * MainActivity with a fade transition and finishes the tour, so back does not return to it.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;

/**
 * 产品导览页, 每个版本第一次启动时显示, 结束后进入首页
 */
public class ProductTourActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the gesture off, the start button is the only way forward from the tour.
		getSwipeBackLayout().setEnableGesture(false);
		setContentView(R.layout.activity_product_tour);
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductTourActivity.this, MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
	}
}
