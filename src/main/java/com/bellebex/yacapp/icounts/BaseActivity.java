/*
 * Base class for the app's screens. onCreate prepares preferences, Gson, image options and a
 * progress dialog, and records the activity in a static list that closeActivities walks; onDestroy
 * removes it again. The push-message receiver is registered only between onResume and onPause,
 * while the login receiver is registered on demand through registerBoradcastReceiver and released
 * in onDestroy. Subclasses override onLoginReceive and getNetData as hooks, and
 * judgeOpenLoginActivity sends logged-out users to VerifyActivity.
 */
package com.bellebex.yacapp.icounts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.MainActivity;
import com.bellebex.yacapp.activities.VerifyActivity;
import com.bellebex.yacapp.receiver.MessageDialogReceiver;
import com.bellebex.yacapp.utils.MyDisplayImageOptions;
import com.bellebex.yacapp.utils.Utils2;
import com.bellebex.yacapp.views.MyProgressDialog;
import com.bellebex.yacapp.views.MyToast;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 所有页面的基类
 */
public class BaseActivity extends FragmentActivity {

	/** 登录成功的广播 */
	public static final String LOGIN_ACTION = "com.bellebex.yacapp.loginaction";
	/** 推送消息弹框的广播 */
	public static final String SHOW_DIALOG_ACTION = "com.bellebex.yacapp.getui.showdialog.action";

	/** 打开的页面, closeActivities时关闭 */
	private static List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * Same "yacapp_sp" file that App and Utils2 use, so keys such as CarUserSP are shared with
	 * them.
	 */
	protected SharedPreferences mSP;
	protected Gson mGson;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	/*** 加载数据提示框*/
	protected MyProgressDialog myProgressDialog;
	/** 点击隐藏软键盘 */
	protected View.OnClickListener mSoftInputOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	};

	private SwipeBackLayout mSwipeBackLayout;
	private BroadcastReceiver mLoginReceiver;
	private MessageDialogReceiver mMessageDialogReceiver = new MessageDialogReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSP = getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE);
		mGson = new Gson();
		mImageLoader = ImageLoader.getInstance();
		// default_loading serves as the placeholder while loading, for empty addresses and on
		// failure.
		mOptions = MyDisplayImageOptions.getDisplayImageOptions(R.drawable.default_loading);
		myProgressDialog = MyProgressDialog.createDialog(this);
		// Paired with the remove in onDestroy; a finished activity stays listed until it is
		// actually destroyed.
		mActivities.add(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在前台时显示推送消息弹框
		registerReceiver(mMessageDialogReceiver, new IntentFilter(SHOW_DIALOG_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must mirror the registration in onResume: unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls stay paired.
		unregisterReceiver(mMessageDialogReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-showing progress dialog so it does not outlive the destroyed activity's
		// window.
		dismissDialog();
		// The login receiver exists only if a subclass called registerBoradcastReceiver, hence the
		// null check.
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
			mLoginReceiver = null;
		}
		mActivities.remove(this);
	}

	/*** 隐藏加载数据对话框*/
	protected void dismissDialog() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();
		}
	}

	/**
	 * 链接网络错误
	 */
	protected void handlePARSERJSON_NET_FAILURE(String msg) {
		// Shows nothing for an empty or null msg, otherwise a 1000 ms toast; Utils passes its
		// failure text as the String object of what 98 and 99.
		if (!TextUtils.isEmpty(msg))
			MyToast.makeText(this, R.color.pay_color, msg, 1000L).show();
	}

	/**
	 * 关闭打开的页面, 回到首页
	 */
	protected void closeActivities() {
		// Loops over a copy so that entries removed from the shared list cannot disturb the
		// iteration; every MainActivity instance is skipped, so it stays underneath.
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!(activity instanceof MainActivity))
				activity.finish();
		}
	}

	/**
	 * 判断是否打开登录界面
	 *@return boolean true打开登录界面
	 */
	protected boolean judgeOpenLoginActivity() {
		boolean res = false;
		// Logged in means only that App.mCarUser is non-null; a true result tells the caller to
		// stop, since the login screen is starting.
		if (!Utils2.isLogin()) {
			Intent intent = new Intent(this, VerifyActivity.class);
			startActivity(intent);
			res = true;
		}
		return res;
	}

	/**
	 * 注册登录成功的广播
	 */
	protected void registerBoradcastReceiver() {
		// Repeat calls do nothing, so the receiver is registered at most once per activity.
		if (mLoginReceiver != null)
			return;
		mLoginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onLoginReceive();
			}
		};
		registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_ACTION));
	}

	/** 登录成功后调用 */
	protected void onLoginReceive() {
	}

	protected void sendUpdateBroadcastReceiver(String action) {
		// Passing LOGIN_ACTION here makes onLoginReceive run in each activity that has registered
		// its login receiver.
		sendBroadcast(new Intent(action));
	}

	protected void getNetData() {
	}
}
