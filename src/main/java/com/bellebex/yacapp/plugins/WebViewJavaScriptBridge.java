/*
 * Same two-way bridge without location or activity. route parses page JSON into an H5StoreCallView
 * for the callback. initCallJs returns the current App.mCarUser as JSON. callJs and initBridge
 * post script to the Handler's thread.
 */
package com.bellebex.yacapp.plugins;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.views.H5StoreCallView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewJavaScriptBridge {
	private IJavaScriptBridge javaScriptBridge;
	private WebView webView;
	private Handler mHandler = new Handler();

	public WebViewJavaScriptBridge(WebView webView,	IJavaScriptBridge javaScriptBridge) {
		this.javaScriptBridge = javaScriptBridge;
		this.webView = webView;
	}

	@JavascriptInterface
	public String route(String data) {
		// "-1" on any exception from parsing or the callback, "0" once onReceiving returns.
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
		// Serializes whatever App.mCarUser holds at the moment of the call.
		return App.mGson.toJson(App.mCarUser);
	}
	@JavascriptInterface
	public String test(String telphone) {
		return telphone;
	}

	public void callJs(final String func) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:" + func);
			}
		});
	}

	public void initBridge() {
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
				// Joins lines with \r\n and adds none after the last line; after an IOException
				// the partial text is kept.
				reMsg.append(reMsg.length() > 0 ? "\r\n" : "");
				reMsg.append(sCurrentLine);
			}

		} catch (IOException e) {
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
