/*
 * Shows a web page from the "url" extra under the title from the "title" extra, using the shared
 * WebView defaults; the close icon calls closeActivities.
 */
package com.bellebex.yacapp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.plugins.WebViews;

/**
 * 打开网页的activity: 活动页, 商品介绍, 推送的h5消息
 */
public class MyWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web_view);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		findViewById(R.id.close_img).setOnClickListener(this);
		actionbar_title_tv.setText(getIntent().getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.my_web_view);
		WebViews.defaultSettings(mWebView);
		mWebView.setWebChromeClient(new WebChromeClient());
		// 页面中的链接在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// Loaded once at creation; the page is not reloaded on resume.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// 先返回网页的上一页, 没有上一页时关闭
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			// Routed through onBackPressed rather than finish, so the arrow also steps back
			// through page history before leaving.
			onBackPressed();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		}
	}
}
