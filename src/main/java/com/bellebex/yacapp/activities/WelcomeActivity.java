/*
 * A splash screen. It starts the push SDK, fades the layout in over duration milliseconds, and
 * after the same delay posts START_ACTIVITY to mHandler. That message compares the stored version
 * code with the installed one; on an upgrade or first run it stores the new code, clears
 * "getui_clientid" and opens ProductTourActivity, otherwise it opens MainActivity. It finishes
 * itself either way, with a fade transition.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.igexin.sdk.PushManager;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.icounts.ICounts;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity implements ICounts {

	private static final int START_MAIN_ACTIVITY = 0;
	private static final int START_TOUR_ACTIVITY = 1;
	private	static final int START_ACTIVITY = 2;
	/**
	 * Used both as the fade length and as the delay before moving on, so the switch comes when the
	 * fade ends (2000 ms).
	 */
	private static int duration = 2000;
	private View parentView;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_MAIN_ACTIVITY:
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			case START_TOUR_ACTIVITY:
				startActivity(new Intent(WelcomeActivity.this, ProductTourActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
				break;
			case START_ACTIVITY:
				if (checkShowTutorial()) {
					// The stored push client id is removed before the tour starts, on the same
					// runs that record a new version code.
					mSP.edit().remove("getui_clientid").commit();
					mHandler.sendEmptyMessage(START_TOUR_ACTIVITY);
				} else
					mHandler.sendEmptyMessage(START_MAIN_ACTIVITY);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushManager.getInstance().initialize(this);
		// Turns off the swipe gesture so this screen cannot be swiped away before the delayed
		// message fires.
		getSwipeBackLayout().setEnableGesture(false);
        parentView = getLayoutInflater().inflate(R.layout.activity_welcome, null);
		setContentView(parentView);
		startAnimation();
		Message msg = mHandler.obtainMessage();
		msg.what = START_ACTIVITY;
		mHandler.sendMessageDelayed(msg, duration);
	}

	private void startAnimation() {
		// Fades from 30% to full opacity.
		AlphaAnimation start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(duration);
		parentView.startAnimation(start_anima);
	}

	/**
	 * 检查版本号
	 */
	private boolean checkShowTutorial() {
		boolean showTutorial;
		try {
			// Defaults to -1 when nothing is stored, so on a first launch any version code of 0 or
			// more shows the tour.
			int oldVersionCode = mSP.getInt("app_version_vode_sp", -1);
			int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// For example, stored 5 and installed 6 shows the tour and stores 6; stored 6 and
			// installed 6 goes straight to MainActivity.
			showTutorial = currentVersionCode > oldVersionCode;
			if (showTutorial)
				mSP.edit().putInt("app_version_vode_sp", currentVersionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be read, the tour is skipped and MainActivity opens.
			showTutorial = false;
			e.printStackTrace();
		}
		return showTutorial;
	}
}
