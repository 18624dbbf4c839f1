package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.plugins.ProductDetailsWebViewJavaScriptBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTestCase {

	/** MyWebViewActivity shows the page under its title; back steps through the page's history, then closes. */
	@Test
	public void webPageGoesBackThenCloses() {
		String url = "http://pay.shop.example/h5/store_item_detail.html?ware_id=7";
		MyWebViewActivity screen = start(MyWebViewActivity.class,
				new Intent().putExtra("url", url).putExtra("title", "查看详情"));
		WebView web = (WebView) screen.findViewById(R.id.my_web_view);
		assertEquals("查看详情", text(screen, R.id.actionbar_title_tv));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the page's history: the loaded page, then a link followed in it
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory("http://pay.shop.example/h5/next.html");
		click(screen, R.id.back_ll);
		assertEquals(url, web.getUrl());
		assertFalse(screen.isFinishing());
		click(screen, R.id.back_ll);
		assertTrue(screen.isFinishing());
	}

	/** WeiXinBrowserActivity's bridge gives the page the location and user, back goes to the page, close_webview closes. */
	@Test
	public void productPageBridge() throws Exception {
		signIn();
		Location location = new Location();
		location.name = "天安门广场";
		ActivityController<WeiXinBrowserActivity> controller = Robolectric.buildActivity(WeiXinBrowserActivity.class, new Intent()
				.setClass(RuntimeEnvironment.getApplication(), WeiXinBrowserActivity.class)
				.putExtra("url", "http://pay.store.example/h5/ware.html?ware_id=7").putExtra("location", location)).setup();
		WeiXinBrowserActivity screen = controller.get();
		WebView web = (WebView) screen.findViewById(R.id.wei_xin_web_view);
		ProductDetailsWebViewJavaScriptBridge bridge =
				(ProductDetailsWebViewJavaScriptBridge) shadowOf(web).getJavascriptInterface("androidBridge");

		String info = bridge.getInfo("");
		assertTrue(info, info.contains("天安门广场") && info.contains("13800138000"));
		assertEquals("0", bridge.route("{\"type\":2}"));
		Intent service = next(screen);
		assertEquals(ProductOthersServiceActivity.class.getName(), service.getComponent().getClassName());
		assertEquals("天安门广场", ((Location) service.getSerializableExtra("location")).name);
		// a web page the product page routes to opens in this same screen
		bridge.route("{\"type\":0,\"web_url\":\"http://pay.store.example/h5/more.html\"}");
		Intent page = next(screen);
		assertEquals(WeiXinBrowserActivity.class.getName(), page.getComponent().getClassName());
		controller.newIntent(page);
		assertEquals("http://pay.store.example/h5/more.html", shadowOf(web).getLastLoadedUrl());
		// a link to another site opens in the browser, not in this bridged page; the store's own links load here
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://www.example.com/news.html");
		assertEquals("http://pay.store.example/h5/more.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://www.example.com/news.html", next(screen).getDataString());
		client.shouldOverrideUrlLoading(web, "http://pay.store.example/h5/ware.html?ware_id=8");
		assertEquals("http://pay.store.example/h5/ware.html?ware_id=8", shadowOf(web).getLastLoadedUrl());

		screen.onBackPressed();
		settle();
		assertEquals("javascript:;window['androidBridge']['initHandler']('go_back');", shadowOf(web).getLastLoadedUrl());
		assertFalse(screen.isFinishing());
		bridge.close_webview("");
		assertTrue(screen.isFinishing());
	}
}
