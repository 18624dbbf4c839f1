/*
 * Shows a product page in a WebView whose URL and location come from the launching intent. A
 * ProductDetailsWebViewJavaScriptBridge is exposed to page scripts as "androidBridge" and
 * initialised again after each finished page load; data it hands back arrives in onReceiving and
 * goes to H5ProductStoreFragment.route. Links accepted by H5ProductStoreFragment.isOwnPage stay in
 * this WebView, and others go to an outside viewer. The back key and the back button both ask the
 * page to handle "go_back" through the bridge.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.fragments.H5ProductStoreFragment;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.plugins.IJavaScriptBridge;
import com.bellebex.yacapp.plugins.ProductDetailsWebViewJavaScriptBridge;
import com.bellebex.yacapp.plugins.WebViews;

/**
 * 查看商品详情的activity
 */
public class WeiXinBrowserActivity extends BaseActivity implements
		View.OnClickListener, IJavaScriptBridge {

	//1.全局
	private WebView webView;
	private ProductDetailsWebViewJavaScriptBridge webViewJavaScriptBridge;

	private LinearLayout back_ll;
	private TextView mActionbar_title_tv;
	private ImageView mClose_img;
	private Location mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1.setContentView
		setContentView(R.layout.weixin_browser);
		// 2. 初始化
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 本页route打开的网页(SINGLE_TOP)在本页加载
		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public void onReceiving(Object data) {
		// 商品页的route与H5商城页相同
		H5ProductStoreFragment.route(this, mLocation, data);
	}

	private void initView() {
		// 1.actionbar_title_layout
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		mClose_img = (ImageView) findViewById(R.id.close_img);
		mActionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		mClose_img.setOnClickListener(this);
		mActionbar_title_tv.setText("商品详情");
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		initWebView();
	}

	/**
	 * 
	 * @description: 初始化webview
	 */
	private void initWebView() {
		String url = getIntent().getStringExtra("url");
		Location location = (Location) getIntent().getSerializableExtra("location");
		// Kept in a field because onReceiving needs it later; the bridge receives the same object.
		mLocation = location;
		webView = (WebView) findViewById(R.id.wei_xin_web_view);
		// 设置 webview
		WebViews.defaultSettings(webView);
		webViewJavaScriptBridge = new ProductDetailsWebViewJavaScriptBridge(this, webView, location, this);
		// Page scripts must use the name "androidBridge" to reach this object.
		webView.addJavascriptInterface(webViewJavaScriptBridge, "androidBridge");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面中有地址加载地址的回调在次: 本站页面在本页加载, 其他网站交给浏览器
				if (H5ProductStoreFragment.isOwnPage(WeiXinBrowserActivity.this, url)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true stops the WebView from loading the URL itself, so own pages load
				// only through the explicit loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished load runs the bridge setup again, so a page reached by a link gets
				// it as well as the first one.
				webViewJavaScriptBridge.initBridge();
			}

		});

		webView.loadUrl(url);
	}	

	@Override
	public void onBackPressed() {
		// 返回操作交给网页处理
		webViewJavaScriptBridge.callInitHandler("go_back");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ll:
			// The action-bar back button takes the same path as the hardware back key.
			onBackPressed();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		}
	}
}
