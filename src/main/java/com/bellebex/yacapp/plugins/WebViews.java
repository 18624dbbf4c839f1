/*
 * Applies shared WebView settings in place; call it before loading pages so the first page gets
 * them.
 */
package com.bellebex.yacapp.plugins;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 公共设置
 */
public class WebViews {

	/** 打开JavaScript和DOM存储 */
	public static void defaultSettings(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}
}
