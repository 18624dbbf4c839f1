/*
 * Base for product screens that keeps the activity registered with the default EventBus for its
 * lifetime. It also sets up a WebView that loads without cache, hands tel: links to an ACTION_VIEW
 * intent and keeps every other link inside the same view.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.plugins.WebViews;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * 商品页面的基类, 接收选择门店的CommodityEvent
 */
public class BaseProductActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		// Registered after super.onCreate and unregistered in onDestroy, so subclasses get events
		// only while they exist.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** 布局里android:onClick="onClick"的控件, 子类处理 */
	public void onClick(View v) {
	}

	protected void initWebView(WebView webView, String url) {
		WebViews.defaultSettings(webView);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true in both branches stops the WebView from navigating on its own;
				// the else branch loads the URL explicitly.
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
