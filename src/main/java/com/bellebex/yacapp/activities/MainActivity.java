/*
 * Hosts the home screen: two store fragments stacked in one container, a collapsible "me" menu and
 * an unread-message marker. onCreate wires every tab and menu entry to onClick, adds both
 * fragments with the h5 one hidden, and registers a receiver. Tab clicks swap which fragment is
 * shown and close the menu. The orders, cars and address entries first pass through
 * judgeOpenLoginActivity. The marker is redrawn from the message_have_new_sp flag on every resume
 * and whenever the receiver fires.
 */
package com.bellebex.yacapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.fragments.H5ProductStoreFragment;
import com.bellebex.yacapp.fragments.ProductStoreFragment;
import com.bellebex.yacapp.icounts.BaseActivity;

/**
 * 首页: 保养页, 门店h5页和"我"的入口
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	private ProductStoreFragment mProductStoreFragment;
	private H5ProductStoreFragment mH5ProductStoreFragment;
	private LinearLayout me_ll;
	private View message_new_view;
	/** 推送消息保存后或支付未完成时发出, 刷新未读标记 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessageNew();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSwipeBackLayout().setEnableGesture(false);
		setContentView(R.layout.activity_main);
		me_ll = (LinearLayout) findViewById(R.id.me_ll);
		message_new_view = findViewById(R.id.message_new_view);
		// Every id here must exist in activity_main, or findViewById returns null and
		// setOnClickListener throws.
		int[] ids = {R.id.store_tab_tv, R.id.h5_store_tab_tv, R.id.me_tab_tv, R.id.my_orders_tv,
				R.id.my_messages_tv, R.id.my_cars_tv, R.id.my_address_tv, R.id.settings_tv};
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		mProductStoreFragment = new ProductStoreFragment();
		mH5ProductStoreFragment = new H5ProductStoreFragment();
		// Both fragments are added once and kept; switching only hides and shows them, so each
		// keeps its state.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main_content_fl, mProductStoreFragment)
				.add(R.id.main_content_fl, mH5ProductStoreFragment)
				.hide(mH5ProductStoreFragment).commit();
		// Registered in onCreate and unregistered in onDestroy, so the marker also updates while
		// another screen is on top.
		registerReceiver(mUpdateReceiver, new IntentFilter("com.bellebex.yacapp.updateuserinfoaction"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessageNew();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUpdateReceiver);
	}

	/** 有未读消息时在"我的消息"上显示标记 */
	private void showMessageNew() {
		message_new_view.setVisibility(mSP.getBoolean("message_have_new_sp", false) ? View.VISIBLE : View.GONE);
	}

	/** 切换fragment, 用hide和show, 显示时调用onHiddenChanged */
	private void showFragment(Fragment show, Fragment hide) {
		me_ll.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().hide(hide).show(show).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_tab_tv:
			showFragment(mProductStoreFragment, mH5ProductStoreFragment);
			break;
		case R.id.h5_store_tab_tv:
			showFragment(mH5ProductStoreFragment, mProductStoreFragment);
			break;
		case R.id.me_tab_tv:
			me_ll.setVisibility(me_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.my_orders_tv:
			// The screen opens only when judgeOpenLoginActivity returns false; the messages and
			// settings entries skip this check.
			if (!judgeOpenLoginActivity())
				startActivity(new Intent(this, MyOrderPageNewActivity.class));
			break;
		case R.id.my_messages_tv:
			startActivity(new Intent(this, MessagesCenterActivity.class));
			break;
		case R.id.my_cars_tv:
			if (!judgeOpenLoginActivity())
				startActivity(new Intent(this, MyCarActivity.class));
			break;
		case R.id.my_address_tv:
			if (!judgeOpenLoginActivity())
				startActivity(new Intent(this, MyAddressActivity.class));
			break;
		case R.id.settings_tv:
			startActivity(new Intent(this, SetActivity.class));
			break;
		}
	}
}
