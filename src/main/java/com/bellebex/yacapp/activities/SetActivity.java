/*
 * Settings screen that sends each row's tap to one shared listener. Back and close finish the
 * screen. Check-version runs Utils2.checkVersion and shows a toast for the latest-version or error
 * states. Protocol and about open their own activities, and logout hands this activity to
 * Utils2.logout.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.utils.Utils2;

/**
 * 设置的界面
 */
public class SetActivity extends BaseActivity implements ICounts {
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private RelativeLayout mCheckVersionLayout;// 检查更新
	private RelativeLayout mProtocolLayout;// 服务协议
	private RelativeLayout mAboutLayout;// 关于我们
	private RelativeLayout mLogoutLayout;// 退出登录
	private Context mContext;
	/**
	 * One instance serves all six clickable views; its switch on the view id picks the action.
	 */
	private SetOnclickListener mOnclickLisetner = new SetOnclickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the inner listener and the version callback can build intents and toasts.
		mContext = this;
		setContentView(R.layout.set_layout);
		initView();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setOnClickListener(mOnclickLisetner);
		back_ll.setVisibility(View.VISIBLE);

		back_ll.setOnClickListener(mOnclickLisetner);
		actionbar_title_tv.setText("设置");
		mCheckVersionLayout = (RelativeLayout) findViewById(R.id.check_version_rl);
		mProtocolLayout = (RelativeLayout) findViewById(R.id.protocol_rl);
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_rl);
		mLogoutLayout = (RelativeLayout) findViewById(R.id.logout_rl);
		mCheckVersionLayout.setOnClickListener(mOnclickLisetner);
		mProtocolLayout.setOnClickListener(mOnclickLisetner);
		mAboutLayout.setOnClickListener(mOnclickLisetner);
		mLogoutLayout.setOnClickListener(mOnclickLisetner);
	}

	private class SetOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll: // 返回
			case R.id.close_img: // 退出
				finish();
				break;
			case R.id.check_version_rl: // 检查更新
				// Only VERSIONNEW and ERROR produce a toast here; any other state passes through
				// the switch with no effect.
				Utils2.checkVersion(mContext, new CheckVersionListener() {
					@Override
					public void result(int state) {
						switch (state) {
						case CheckVersionListener.VERSIONNEW:
							Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
							break;
						case CheckVersionListener.ERROR:
							Toast.makeText(mContext, "获取版本失败", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				break;
			case R.id.protocol_rl: // 服务协议
				Intent intent1 = new Intent();
				intent1.setClass(mContext, MyAgreementActivity.class);
				startActivity(intent1);
				break;
			case R.id.about_rl: // 关于我们
				Intent intent2 = new Intent();
				intent2.setClass(mContext, AboutUsActitity.class);
				startActivity(intent2);
				break;
			case R.id.logout_rl: // 退出登录
				// Receives the activity itself, not mContext, though both refer to the same
				// object.
				Utils2.logout(SetActivity.this);
				break;
			}
		}
	}

	/**
	 * 检查版本监听器
	 */
	public interface CheckVersionListener {
		/**
		 * State values delivered to result(); this screen acts only on these two.
		 */
		int VERSIONNEW = 0;
		int ERROR = 1;

		void result(int state);
	}
}
