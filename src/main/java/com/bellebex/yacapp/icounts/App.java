/*
 * Sets up process-wide statics before any screen runs: a shared Gson, the image loader
 * (initialised once with defaults), and the logged-in user rebuilt from the CarUserSP JSON in
 * "yacapp_sp". An empty value leaves mCarUser null, which Utils2.isLogin reads as logged out.
 * mCurrentCar is not restored here.
 */
package com.bellebex.yacapp.icounts;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CarUser;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局数据
 */
public class App extends Application {

	/** 当前登录的用户 */
	public static CarUser mCarUser;
	/** 当前选择的车辆 */
	public static Car mCurrentCar;
	public static Gson mGson;

	@Override
	public void onCreate() {
		super.onCreate();
		mGson = new Gson();
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 恢复登录用户
		SharedPreferences sp = getSharedPreferences("yacapp_sp", MODE_PRIVATE);
		String user = sp.getString("CarUserSP", "");
		mCarUser = TextUtils.isEmpty(user) ? null : mGson.fromJson(user, CarUser.class);
	}
}
