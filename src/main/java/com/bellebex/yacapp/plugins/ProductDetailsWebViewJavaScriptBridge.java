/*
 * Lets the page's JavaScript call into the app through a WebView, and lets the app run script in
 * the page. Incoming route JSON is parsed into an H5StoreCallView and handed to the
 * IJavaScriptBridge callback. getInfo answers with the location given at construction plus the
 * user saved in shared preferences. close_webview finishes the activity. Outgoing calls (callJs,
 * callInitHandler) are posted to a Handler, so loadUrl runs on the thread that built the bridge.
 * initBridge injects a script bundled on the classpath.
 */
package com.bellebex.yacapp.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bellebex.yacapp.domain.CarUser;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.ICounts;
import com.bellebex.yacapp.views.H5StoreCallView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProductDetailsWebViewJavaScriptBridge implements ICounts{
    /**
     * Gson writes these two field names, location and user_info, as the keys of the JSON that
     * getInfo returns.
     */
    class JSInfoClass{
        Location location;
        CarUser user_info;

        public JSInfoClass(Location location, CarUser user_info) {
            this.location = location;
            this.user_info = user_info;
        }
    }
    private Activity activity;
	private IJavaScriptBridge javaScriptBridge;
	private WebView webView;
    private Location location;
	/**
	 * Handler() binds to the Looper of the constructing thread, so every posted runnable runs on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
    private SharedPreferences mSP;
	public ProductDetailsWebViewJavaScriptBridge(Activity activity, WebView webView, Location location,IJavaScriptBridge javaScriptBridge) {
        this.activity = activity;
        // Same preferences file that getInfo reads under the CarUserSP key.
        mSP = activity.getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE);
        this.javaScriptBridge = javaScriptBridge;
		this.webView = webView;
        this.location = location;
	}

	public void callInitHandler(final String data){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Calls window.androidBridge.initHandler in the page, passing data as one
				// single-quoted string argument.
				webView.loadUrl("javascript:;window['androidBridge']['initHandler']('"+data+"');");
			}
		});
	}
	@JavascriptInterface
	public String route(String data) {
		// The result stays "-1" if parsing or the callback throws, and becomes "0" only after
		// onReceiving returns. JavascriptInterface methods run on a WebView background thread, so
		// the callback does not run on the UI thread.
		String s = "-1";
		try {
            H5StoreCallView h5data = App.mGson.fromJson(data,H5StoreCallView.class);
			javaScriptBridge.onReceiving(h5data);
			s = "0";
		} catch (Exception e) {
		}
		return s;
	}

	@JavascriptInterface
	public String initCallJs() {
		// Always answers with an empty JSON object.
		return "{}";
	}
	@JavascriptInterface
	public String test(String telphone) {
		// Echoes its argument back unchanged.
		return telphone;
	}
    /**
     * 返回定位和用户信息
     */
    @JavascriptInterface
    public String getInfo(String data) {
        String dataJson;
        // With no saved user, getString gives "" and Gson yields null for empty input, so
        // user_info is null.
        CarUser carUser = App.mGson.fromJson(mSP.getString("CarUserSP",""),CarUser.class);
        JSInfoClass jsInfoClass = new JSInfoClass(location,carUser);
        dataJson = App.mGson.toJson(jsInfoClass);
        return dataJson;
    }
    @JavascriptInterface
    public String close_webview(String data){
        // finish is called directly from the bridge thread.
        activity.finish();
        // 在JavaScript桥的线程里调用, WebView的方法交给UI线程
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.removeJavascriptInterface("androidBridge");
            }
        });
        // Returns the page's argument unchanged.
        return data;
    }
	public void callJs(final String func) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Text after the javascript: scheme is evaluated in the current page.
				webView.loadUrl("javascript:" + func);
			}
		});
	}

	public void initBridge() {
		// Reads the whole bundled script and runs it in the page through callJs.
		String initJs = getInitJs();
		callJs(initJs);
	}

	private String getInitJs() {
		InputStream inputStream = getClass().getResourceAsStream(
				"/assets/webViewJavascriptBridge.js");
		String sCurrentLine;
		StringBuilder reMsg = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"));
			while ((sCurrentLine = br.readLine()) != null) {
				// A separator is added only before the second and later lines, so lines "a" and
				// "b" become "a\r\nb" with no trailing break.
				reMsg.append(reMsg.length() > 0 ? "\r\n" : "");
				reMsg.append(sCurrentLine);
			}

		} catch (IOException e) {
			// On a read error, the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return reMsg.toString();
	}
}
