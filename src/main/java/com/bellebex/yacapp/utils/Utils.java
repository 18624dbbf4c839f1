/*
 * Wraps AsyncHttpClient calls. Every get or post builds its URL from a root address, an optional
 * version segment and a path, and hands the response text to a Handler. GET appends parameters to
 * the URL as they are; POST sends either form fields or a JSON body. MyResponseHandler turns each
 * outcome into exactly one Message: the caller's what with the raw text when it parses as a JSON
 * object or array, or one of two fixed failure codes carrying a display string.
 */
package com.bellebex.yacapp.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bellebex.yacapp.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 网络请求: 应答原文以String交给handler(what为调用者的what), 网络失败99, 应答不可用98
 */
public class Utils {

	/** 网络错误 */
	private static final int NET_FAILURE_WHAT = 99;
	/** 应答为空或不是json */
	private static final int PARSER_FAILURE_WHAT = 98;

	/**
	 * Sent with what 99 when a failure response has no usable "message" field.
	 */
	private static final String NET_FAILURE_MSG = "网络连接失败，请稍后重试";

	/*************
	 * -- GET
	 *************/

	public static void get(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what) {
		get(c, client, path, params, h, what, true);
	}

	public static void get(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what, boolean progress) {
		get(c, client, path, params, h, what, progress, null, null);
	}

	public static void get(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what, boolean progress, boolean flag) {
		get(c, client, path, params, h, what, progress, null, null);
	}

	public static void get(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what, boolean progress, boolean flag, String testUrl) {
		get(c, client, path, params, h, what, progress, null, testUrl);
	}

	public static void get(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what, boolean progress, String version, String testUrl) {
		// 参数原样拼到url上: 调用者自己编码(如违章查询的carid), 这里不再编码; null值不发送
		StringBuilder url = new StringBuilder(getUrl(c, path, version, testUrl));
		if (params != null) {
			// Joins with "&" when the root or path already holds a query. Example: path "/orders"
			// with {page=2, size=null} gives ".../orders?page=2", with the null entry dropped;
			// parameter order follows the map's iteration order.
			String sep = url.indexOf("?") < 0 ? "?" : "&";
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null)
					continue;
				url.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
				sep = "&";
			}
		}
		// Each request gets its own response handler, bound to h and what.
		client.get(c, url.toString(), new MyResponseHandler(h, what));
	}

	/*************
	 * -- POST
	 *************/

	/** 表单提交 */
	public static void post(Context c, AsyncHttpClient client, String path, Map<String, String> params,
			Handler h, int what, boolean progress) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// RequestParams builds the form body from these pairs, unlike GET, which writes
				// them into the URL itself.
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		client.post(c, getUrl(c, path, null, null), requestParams, new MyResponseHandler(h, what));
	}

	/** json提交 */
	public static void post(Context c, AsyncHttpClient client, String path, String json,
			Handler h, int what, boolean progress) {
		post(c, client, path, json, h, what, progress, null, null);
	}

	/** json提交 */
	public static void post(Context c, AsyncHttpClient client, String path, String json,
			Handler h, int what, boolean progress, String version, String testUrl) {
		// A null json is sent as an empty UTF-8 body, still labelled application/json.
		StringEntity entity = new StringEntity(json == null ? "" : json, "UTF-8");
		client.post(c, getUrl(c, path, version, testUrl), entity, "application/json",
				new MyResponseHandler(h, what));
	}

	/**
	 * 服务器根地址: testUrl不为空时用它, 否则用偏好api_root, 再否则用R.string.api_root
	 */
	private static String getApiRoot(Context c, String testUrl) {
		// Precedence is testUrl, then the stored api_root preference, then the built-in resource;
		// an empty string counts as absent at each step.
		if (!TextUtils.isEmpty(testUrl))
			return testUrl;
		String root = c.getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).getString("api_root", null);
		if (TextUtils.isEmpty(root))
			root = c.getString(R.string.api_root);
		return root;
	}

	/** 根地址 + (/版本) + 路径 */
	static String getUrl(Context c, String path, String version, String testUrl) {
		String root = getApiRoot(c, testUrl);
		// Only one trailing slash is trimmed, and path must begin with "/" because none is
		// inserted. Example: root "R/", version "v2", path "/orders" gives "R/v2/orders"; without
		// a version it gives "R/orders".
		if (root.endsWith("/"))
			root = root.substring(0, root.length() - 1);
		if (!TextUtils.isEmpty(version))
			root = root + "/" + version;
		return root + path;
	}

	/**
	 * 应答交给handler
	 */
	private static class MyResponseHandler extends TextHttpResponseHandler {
		private Handler mHandler;
		private int mWhat;

		MyResponseHandler(Handler handler, int what) {
			// Response bytes are decoded as UTF-8 before onSuccess or onFailure sees them.
			super("UTF-8");
			mHandler = handler;
			mWhat = what;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A successful body that is empty or not a JSON object or array goes out under 98, so
			// callers never get non-JSON text under their own what.
			if (isJson(responseString)) {
				mHandler.obtainMessage(mWhat, responseString).sendToTarget();
			} else {
				mHandler.obtainMessage(PARSER_FAILURE_WHAT, "数据解析失败").sendToTarget();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			String msg = NET_FAILURE_MSG;
			// 服务器的错误应答: {"message":"..."}
			if (!TextUtils.isEmpty(responseString)) {
				try {
					String message = new JSONObject(responseString).optString("message");
					if (!TextUtils.isEmpty(message))
						msg = message;
				} catch (Exception e) {
				}
			}
			// Callers should not use 98 or 99 as their own what, or these failures would look like
			// their results.
			mHandler.obtainMessage(NET_FAILURE_WHAT, msg).sendToTarget();
		}
	}

	private static boolean isJson(String content) {
		if (TextUtils.isEmpty(content))
			return false;
		try {
			// Only the first value is read: "[1]" counts as JSON, while "ok" (a String) or "123"
			// (an Integer) do not.
			Object value = new JSONTokener(content).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}
}
