/*
 * Static helpers shared by the screens, none keeping state of their own. Login state and logout
 * work on App's static user and car and on keys in "yacapp_sp". The version check fetches the
 * server's latest version through Utils.getUrl, compares it with the installed version name, and
 * either reports to the listener or shows the update dialog. Time helpers split the server's
 * "yyyy-MM-dd HH:mm:ss" strings into date and time parts. The rest format image addresses and
 * distances, start the dialer, shake a view and look up installed packages.
 */
package com.bellebex.yacapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.SetActivity;
import com.bellebex.yacapp.domain.UpdataInfo;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.views.CustomDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cz.msebera.android.httpclient.Header;

public class Utils2 {

	/** 服务器写的时间格式(北京时间) */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/*************
	 * -- 登录
	 *************/

	/** 是否已登录 */
	public static boolean isLogin() {
		// True only while App.mCarUser is set; App.onCreate restores it from CarUserSP, and logout
		// clears it.
		return App.mCarUser != null;
	}

	/** 退出登录: 清除用户、当前车辆及该用户的缓存 */
	public static void logout(Activity activity) {
		App.mCarUser = null;
		App.mCurrentCar = null;
		// commit writes synchronously, so a restart right after logout does not bring the user
		// back; other keys in the file, such as api_root, are kept.
		activity.getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).edit()
				.remove("CarUserSP")
				.remove("orders_data_sp")
				.remove("cars_data_sp")
				.commit();
		// Only the given activity is finished; other open screens stay.
		activity.finish();
	}

	/*************
	 * -- 版本
	 *************/

	/** 检查版本: 最新版本回调VERSIONNEW, 失败回调ERROR, 有新版本时弹框 */
	public static void checkVersion(final Context context, final SetActivity.CheckVersionListener listener) {
		// The root address is resolved the same way as other requests, but with no version and no
		// testUrl.
		String url = Utils.getUrl(context, "/version/latest.json", null, null);
		new AsyncHttpClient().get(context, url, new TextHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				UpdataInfo info = null;
				try {
					// Malformed JSON throws inside Gson and is caught, leaving info null so the
					// ERROR branch runs.
					info = new Gson().fromJson(responseString, UpdataInfo.class);
				} catch (Exception e) {
				}
				if (info == null || info.getVersion() == null) {
					listener.result(SetActivity.CheckVersionListener.ERROR);
				} else if (info.getVersion().equals(getVersionName(context))) {
					listener.result(SetActivity.CheckVersionListener.VERSIONNEW);
				} else {
					showUpdateDialog(context, info);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Network errors and non-2xx responses both report ERROR.
				listener.result(SetActivity.CheckVersionListener.ERROR);
			}
		});
	}

	/** 新版本提示: 确定打开下载地址; 强制更新时只能确定 */
	private static void showUpdateDialog(final Context context, final UpdataInfo info) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.new_version_str);
		builder.setMessage("V" + info.getVersion() + "\n" + info.getVersion_log());
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownload_url())));
			}
		});
		// A forced update gets no cancel button and is built not cancelable, leaving only the
		// download action.
		if (!info.isForce_update())
			builder.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(!info.isForce_update());
		builder.create().show();
	}

	/** 当前版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package lookup fails, so checkVersion treats any non-empty
			// server version as new.
			return "";
		}
	}

	/*************
	 * -- 时间
	 *************/

	/** 退款进度: {时间, 日期} */
	public static String[] getDateFromUTC(String time) {
		String[] strs = splitDate(time);
		// Only a successful two-part split is reordered: input "yyyy-MM-dd HH:mm:ss" yields
		// {"HH:mm", "yyyy-MM-dd"}, while an empty result passes through unchanged.
		if (strs.length == 2)
			return new String[] { strs[1], strs[0] };
		return strs;
	}

	/** 订单列表: {日期, 时间} */
	public static String[] getDateFromUTC2(String time) {
		return splitDate(time);
	}

	/** 评价: {日期, 时间} */
	public static String[] getDateFromUTC3(String time) {
		return splitDate(time);
	}

	/** 违章: {日期, 时间} */
	public static String[] getDateFromUTC4(String time) {
		return splitDate(time);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"(北京时间) 拆成 {"yyyy-MM-dd", "HH:mm"}, 不能解析时返回空数组
	 */
	private static String[] splitDate(String time) {
		if (TextUtils.isEmpty(time))
			return new String[0];
		// Parsing and formatting share the fixed +08:00 zone, so the clock text comes back
		// unchanged whatever the device zone; seconds are dropped.
		TimeZone zone = TimeZone.getTimeZone("GMT+08:00");
		// New formatters on each call, since SimpleDateFormat is not thread-safe and none are
		// shared here.
		SimpleDateFormat in = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.CHINA);
		in.setTimeZone(zone);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		day.setTimeZone(zone);
		SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.CHINA);
		hour.setTimeZone(zone);
		try {
			Date date = in.parse(time);
			return new String[] { day.format(date), hour.format(date) };
		} catch (Exception e) {
			// Any parse failure yields a zero-length array, so callers must check the length
			// before indexing.
			return new String[0];
		}
	}

	/** 时间(毫秒)是否是今天 */
	public static boolean isTimeToady(Long time) {
		if (time == null)
			return false;
		return judgeTimeisToday(time);
	}

	/** 时间(毫秒)是否是今天 */
	public static boolean judgeTimeisToday(long time) {
		Calendar today = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// Compares year and day-of-year in the device's default zone, not the +08:00 zone used by
		// splitDate.
		return today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}

	/*************
	 * -- 其它
	 *************/

	/** 七牛图片缩略图地址, 宽或高为0时不限制 */
	public static String getQiNiuImageUrl(Context context, String url, int width, int height) {
		if (TextUtils.isEmpty(url))
			return url;
		StringBuilder sb = new StringBuilder(url);
		// Appends the thumbnail operation as a query, e.g. "a.jpg" with width 200 and height 0
		// gives "a.jpg?imageView2/2/w/200"; a null or empty url comes back unchanged.
		sb.append(url.contains("?") ? "&" : "?").append("imageView2/2");
		if (width > 0)
			sb.append("/w/").append(width);
		if (height > 0)
			sb.append("/h/").append(height);
		return sb.toString();
	}

	/** 距离: 米 → "850m" / "1.2km" */
	public static String parserM2KM(Double distance) {
		if (distance == null)
			return "";
		// 850.4 gives "850m"; exactly 1000 falls through to "1.0km", and 1234 gives "1.2km".
		// Locale.CHINA keeps the decimal point a dot.
		if (distance < 1000)
			return (int) Math.round(distance) + "m";
		return String.format(Locale.CHINA, "%.1fkm", distance / 1000);
	}

	/** 拨打电话 */
	public static void phoneCall(Context context, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/** 左右抖动 */
	public static void startShakeAnim(Context context, View view) {
		// Pixel offsets: CycleInterpolator(5) swings the view between about -10 and +10 px five
		// times within 500 ms, roughly 100 ms per swing.
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/** 是否安装了某个应用 */
	public static boolean isAppAvilible(Context context, String packageName) {
		try {
			// Any installed package with that name counts; only NameNotFoundException means it is
			// absent.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
