/*
 * Shows an introduction for one service, chosen by the "fromcode" extra. The switch sets the title
 * and, for most codes, a page to load in the WebView. Code 16 loads no page and instead reveals
 * the rescue panel with a call button. A missing or unknown code (-1) sets neither title nor url,
 * so the WebView stays blank.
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
import com.bellebex.yacapp.utils.Utils2;

/**
 * 服务介绍: fromcode 11保养, 13续险, 16紧急救援, 22美容, 24管检, 25定损
 */
public class SixServiceActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private LinearLayout back_ll;
	private TextView actionbar_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_six_service);
		back_ll = (LinearLayout) findViewById(R.id.back_ll);
		actionbar_title_tv = (TextView) findViewById(R.id.actionbar_title_tv);
		back_ll.setVisibility(View.VISIBLE);
		back_ll.setOnClickListener(this);
		findViewById(R.id.close_img).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.six_service_web_view);
		// Shared settings come from WebViews. Setting a plain WebViewClient makes links open
		// inside this WebView instead of handing them to another app.
		WebViews.defaultSettings(mWebView);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());

		// 场景页编号: 1保养, 2美容, 3续险, 4管检, 5定损; 紧急救援没有场景页
		String url = null;
		// The intent codes differ from the scene page numbers: 11 loads scene 1, 22 scene 2, 13
		// scene 3, 24 scene 4 and 25 scene 5.
		switch (getIntent().getIntExtra("fromcode", -1)) {
		case 11:
			actionbar_title_tv.setText(R.string.service_11_str);
			url = "http://baseimg.carcare.example/service_scene_1.html";
			break;
		case 22:
			actionbar_title_tv.setText(R.string.service_22_str);
			url = "http://img.example/service_scene_2.html";
			break;
		case 13:
			actionbar_title_tv.setText(R.string.service_13_str);
			url = "http://img.example/service_scene_3.html";
			break;
		case 24:
			actionbar_title_tv.setText(R.string.service_24_str);
			url = "http://img.example/service_scene_4.html";
			break;
		case 25:
			actionbar_title_tv.setText(R.string.service_25_str);
			url = "http://img.example/service_scene_5.html";
			break;
		case 16:
			actionbar_title_tv.setText(R.string.service_16_str);
			findViewById(R.id.rescue_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.rescue_call_btn).setOnClickListener(this);
			break;
		}
		// url stays null only for code 16 and for unknown codes.
		if (url != null)
			mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.close_img:
			closeActivities();
			break;
		case R.id.rescue_call_btn: // 客服热线
			// Dials the fixed service hotline through Utils2.phoneCall.
			Utils2.phoneCall(this, "4000000000");
			break;
		}
	}
}
