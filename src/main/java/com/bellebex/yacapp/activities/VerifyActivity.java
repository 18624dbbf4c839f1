/*
 * Logs a user in with a phone number and a verification code. login checks both fields and posts
 * them. On success mHandler stores the returned CarUser in App.mCarUser and in shared preferences
 * under "CarUserSP", broadcasts LOGIN_ACTION for waiting screens, and finishes with RESULT_OK.
 * Back and close only finish, leaving the default cancelled result.
 */
package com.bellebex.yacapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.CarUser;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils;
import com.bellebex.yacapp.views.MyToast;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页: 手机号 + 验证码. 登录成功后保存用户, 发送登录广播并返回RESULT_OK
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tags the login request. It must differ from the failure codes 98 and 99.
	 */
	private static final int LOGIN_WHAT = 1;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;
	private EditText phone_ed;
	private EditText code_ed;
	private AsyncHttpClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new AsyncHttpClient();
		setContentView(R.layout.activity_verify);
		initView();
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		findViewById(R.id.close_img).setOnClickListener(this);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		actionbar_title_tv.setText(R.string.login_str);

		phone_ed = (EditText) findViewById(R.id.phone_ed);
		code_ed = (EditText) findViewById(R.id.code_ed);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
		case R.id.close_img:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		}
	}

	/**
	 * 登录: 手机号或验证码为空时提示
	 */
	private void login() {
		String phone = phone_ed.getText().toString().trim();
		String code = code_ed.getText().toString().trim();
		// The phone number is checked before the code, so each tap shows at most one toast.
		if (TextUtils.isEmpty(phone)) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.phone_hint_str), 1000L).show();
			return;
		}
		if (TextUtils.isEmpty(code)) {
			MyToast.makeText(this, R.color.pay_color, getString(R.string.code_hint_str), 1000L).show();
			return;
		}
		myProgressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		// The credentials are posted as a key/value map, whereas the car and order screens post
		// JSON bodies.
		map.put("phone", phone);
		map.put("code", code);
		Utils.post(this, mClient, "/login.json", map, mHandler, LOGIN_WHAT, true);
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
			case LOGIN_WHAT:
				dismissDialog();
				// 保存登录用户, 等待登录的页面通过广播刷新
				App.mCarUser = mGson.fromJson(content, CarUser.class);
				// The user is written back as JSON so it can be restored from "CarUserSP". commit
				// writes synchronously, so the save is done before the broadcast is sent.
				mSP.edit().putString("CarUserSP", mGson.toJson(App.mCarUser)).commit();
				sendUpdateBroadcastReceiver(LOGIN_ACTION);
				// Callers started for a result can check RESULT_OK to know the login succeeded.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};
}
