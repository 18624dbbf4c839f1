/*
 * Exercises MainActivity's pages against the local API server. It covers the native store page's
 * content and taps, and its pull to refresh when the reverse geocode finds no place. It checks
 * that location and the banner timer stop on destroy. It also covers the H5 store page's bridge
 * routes and link handling, and the Me tab's entries before and after sign-in with the
 * unread-message mark. Each test finds its fragment with fragment, which fails when the fragment
 * is not attached.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.WareDomain;
import com.bellebex.yacapp.fragments.H5ProductStoreFragment;
import com.bellebex.yacapp.fragments.ProductStoreFragment;
import com.bellebex.yacapp.plugins.WebViewJavaScriptBridge;
import com.bellebex.yacapp.receiver.GetuiReceiverTest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import static com.bellebex.yacapp.ViewFinder.clickItem;
import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePagesTest extends AppTestCase {

	/**
	 * The store page shows the located place, the banners, the recommendations and the ware categories
	 * with the nearest supplier's times cards; a tapped ware, banner or recommendation opens its screen.
	 */
	@Test
	public void storePage() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		final View page = fragment(main, ProductStoreFragment.class).getView();
		// The wait needs both a category name and the times-card heading, so the content read
		// below is in place.
		waitFor(() -> findText(page, "洗车打蜡") != null && findText(page, "次卡套餐") != null);
		assertEquals("天安门广场", ((TextView) page.findViewById(R.id.address_tv)).getText().toString());
		// 星途汽车服务(王府井店) is the nearest supplier; its disabled card is left out
		assertNotNull(findText(page, "精致洗车10次卡"));
		assertNotNull(findText(page, "洗车打蜡5次卡"));
		assertNull(findText(page, "空调清洗3次卡"));
		for (String category : new String[] {"洗车美容", "养护精品", "优惠券包"})
			assertNotNull(category, findText(page, category));
		assertEquals(View.VISIBLE, page.findViewById(R.id.good_suggest_ll).getVisibility());
		// 养护精品: the 玻璃镀膜 cell drawn again for 空调清洗 (no full price; here no cover) keeps neither of 玻璃镀膜's
		View cell = (View) findText(page, "玻璃镀膜").getParent();
		GridView grid = (GridView) cell.getParent();
		((WareDomain) grid.getAdapter().getItem(0)).cover_img = null;
		grid.getAdapter().getView(0, cell, grid);
		// An empty full price shows that no earlier text stayed on the reused cell.
		assertEquals("", ((TextView) cell.findViewById(R.id.home_ware_item_full_price_tv)).getText().toString());
		// No pending image load for the cell's image view shows that no earlier image request was
		// kept.
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.home_ware_item_img)));

		// clickItem climbs from the text to the cell directly under the grid and performs the item
		// click there.
		clickItem(findText(page, "洗车打蜡"));
		Intent ware = next(main);
		assertEquals(CommodityActivity.class.getName(), ware.getComponent().getClassName());
		assertEquals(301L, ware.getLongExtra("ware_id", 0));

		// the banner shown (they turn by themselves) opens its link: ware 301, topic 1 or a web page
		((AdapterView<?>) page.findViewById(R.id.banner_view)).getSelectedView().performClick();
		Intent banner = next(main);
		// Joins class, both ids and the url into one string, so the assert message shows which
		// banner was selected; missing extras read as 0 or null.
		String shown = banner.getComponent().getShortClassName() + " " + banner.getLongExtra("ware_id", 0)
				+ " " + banner.getLongExtra("topic_id", 0) + " " + banner.getStringExtra("url");
		// The selected banner depends on the rotation, so any of the three targets is accepted.
		assertTrue(shown, Arrays.asList(".activities.CommodityActivity 301 0 null", ".activities.TopicListActivity 0 1 null",
				".activities.MyWebViewActivity 0 0 http://pay.example/h5/new_user.html").contains(shown));
		// the recommendations link a topic and a web page
		page.findViewById(R.id.recommend2_img).performClick();
		Intent topic = next(main);
		assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1L, topic.getLongExtra("topic_id", 0));
		page.findViewById(R.id.recommend3_img).performClick();
		Intent web = next(main);
		assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://pay.example/h5/knowledge.html", web.getStringExtra("url"));
		assertEquals("活动详情", web.getStringExtra("title"));
	}

	/** A pull to refresh whose reverse geocode fails or finds no place stops spinning; the page stays. */
	@Test
	public void refreshWithoutPlaceStopsSpinning() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		Fragment store = fragment(main, ProductStoreFragment.class);
		final View page = store.getView();
		waitFor(() -> findText(page, "洗车打蜡") != null);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.findViewById(R.id.swiperefresh_layout);
		// The geocoder listener is a private field, so it is read by reflection and called
		// directly with a prepared result.
		Field geocoded = ProductStoreFragment.class.getDeclaredField("listener");
		geocoded.setAccessible(true);
		ReverseGeoCodeResult failed = new ReverseGeoCodeResult();
		failed.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		// Two cases: a result with an error code, and an empty result with no place.
		for (ReverseGeoCodeResult result : new ReverseGeoCodeResult[] {failed, new ReverseGeoCodeResult()}) {
			refresh.setRefreshing(true); // pulled
			((OnGetGeoCoderResultListener) geocoded.get(store)).onGetReverseGeoCodeResult(result);
			// Each of the two results must end the spinner.
			assertFalse(refresh.isRefreshing());
		}
		// The earlier content stays after both refreshes.
		assertNotNull(findText(page, "洗车打蜡"));
	}

	/** A closed home screen stops both store pages' location and the banner timer. */
	@Test
	public void closedHomeStopsLocationAndBanners() throws Exception {
		// Built by hand rather than through start, so the controller stays available for the
		// lifecycle calls below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		H5ProductStoreFragment h5 = (H5ProductStoreFragment) fragment(controller.get(), H5ProductStoreFragment.class);
		Fragment store = fragment(controller.get(), ProductStoreFragment.class);
		// Both fragments are fetched before the activity is torn down.
		controller.pause().stop().destroy();
		assertFalse(h5.mLocationClient.isStarted());
		// The banner timer's executor is private and read by reflection; isShutdown shows it was
		// stopped.
		Field timer = ProductStoreFragment.class.getDeclaredField("scheduledExecutorService");
		timer.setAccessible(true);
		assertTrue(((ExecutorService) timer.get(store)).isShutdown());
	}

	/** The H5 store page shows the located address; each route type the page sends opens its screen. */
	@Test
	public void h5StorePageRoutes() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.h5_store_tab_tv);
		final View page = fragment(main, H5ProductStoreFragment.class).getView();
		// settle gives location and the page load time to finish before the address and URL are
		// read.
		settle();
		assertEquals("北京市东城区东长安街", ((TextView) page.findViewById(R.id.address_tv)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.h5_home_web_view);
		assertEquals("http://pay.store.example/h5/store.html", shadowOf(web).getLastLoadedUrl());
		// Consumes that intent, so each next below returns only what one route started.
		next(main); // nothing else started so far but the page itself
		// The object registered under "androidBridge" is the one the page calls; the test calls
		// its route method the same way with JSON.
		WebViewJavaScriptBridge bridge = (WebViewJavaScriptBridge) shadowOf(web).getJavascriptInterface("androidBridge");

		// Type 0 with a link on the store's own host opens WeiXinBrowserActivity, and route
		// returns "0".
		assertEquals("0", bridge.route("{\"type\":0,\"web_url\":\"http://pay.store.example/h5/ware.html\"}"));
		Intent browser = next(main);
		assertEquals(WeiXinBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://pay.store.example/h5/ware.html", browser.getStringExtra("url"));
		// the product page's getInfo hands the page the located place
		assertEquals("北京市东城区东长安街", ((Location) browser.getSerializableExtra("location")).address);

		bridge.route("{\"type\":1}");
		Intent baoYang = next(main);
		assertEquals(BaoYangDetailsActivity.class.getName(), baoYang.getComponent().getClassName());
		assertEquals(11, baoYang.getIntExtra("fromcode", 0));
		assertEquals("北京市东城区东长安街", ((Location) baoYang.getSerializableExtra("location")).address);

		// Types 2 to 5 map in order to these fromcodes; for example type 3 reads fromcodes[1] and
		// expects 13.
		int[] fromcodes = {22, 13, 24, 25};
		for (int type = 2; type <= 5; type++) {
			bridge.route("{\"type\":" + type + "}");
			Intent service = next(main);
			assertEquals(ProductOthersServiceActivity.class.getName(), service.getComponent().getClassName());
			assertEquals(fromcodes[type - 2], service.getIntExtra("fromcode", 0));
			assertEquals("北京市东城区东长安街", ((Location) service.getSerializableExtra("location")).address);
		}

		// Type 6 opens SixServiceActivity with fromcode 16 and is not checked for a location.
		bridge.route("{\"type\":6}");
		Intent rescue = next(main);
		assertEquals(SixServiceActivity.class.getName(), rescue.getComponent().getClassName());
		assertEquals(16, rescue.getIntExtra("fromcode", 0));

		bridge.route("{\"type\":7,\"ware_id\":302}");
		Intent ware = next(main);
		assertEquals(CommodityActivity.class.getName(), ware.getComponent().getClassName());
		assertEquals(302L, ware.getLongExtra("ware_id", 0));

		// the store's own links load in the page; other sites, linked or routed, open in the browser
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the store's own host loads in the same WebView and starts no activity.
		client.shouldOverrideUrlLoading(web, "http://pay.store.example/h5/wares.html");
		assertEquals("http://pay.store.example/h5/wares.html", shadowOf(web).getLastLoadedUrl());
		assertNull(next(main));
		// A link to another site leaves the last loaded URL unchanged and starts an intent
		// carrying that URL as its data.
		client.shouldOverrideUrlLoading(web, "http://www.example.com/news.html");
		assertEquals("http://pay.store.example/h5/wares.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://www.example.com/news.html", next(main).getDataString());
		// Routed as type 0, a link to another site opens as ACTION_VIEW rather than in
		// WeiXinBrowserActivity.
		bridge.route("{\"type\":0,\"web_url\":\"http://www.example.com/news.html\"}");
		Intent site = next(main);
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com/news.html", site.getAction() + " " + site.getDataString());
	}

	/** The Me entries open their screens; orders, cars and addresses ask for sign-in first; unread messages are marked. */
	@Test
	public void meEntries() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.me_tab_tv);
		assertEquals(View.VISIBLE, main.findViewById(R.id.me_ll).getVisibility());
		// Pops every intent started so far, so each entry check below sees only its own.
		while (next(main) != null)
			; // what the home page itself started
		// These three arrays run in parallel. Entry i must open signedOut[i] before sign-in and
		// signedIn[i] after. Orders, cars and addresses need sign-in; messages and settings do
		// not.
		int[] entries = {R.id.my_orders_tv, R.id.my_messages_tv, R.id.my_cars_tv, R.id.my_address_tv, R.id.settings_tv};
		Class<?>[] signedOut = {VerifyActivity.class, MessagesCenterActivity.class, VerifyActivity.class, VerifyActivity.class,
				SetActivity.class};
		Class<?>[] signedIn = {MyOrderPageNewActivity.class, MessagesCenterActivity.class, MyCarActivity.class,
				MyAddressActivity.class, SetActivity.class};
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(signedOut[i].getName(), next(main).getComponent().getClassName());
		}
		// The same MainActivity is reused; the entries read the sign-in when they are clicked.
		signIn();
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(signedIn[i].getName(), next(main).getComponent().getClassName());
		}

		// a stored push marks 我的消息 until the messages are read
		View mark = main.findViewById(R.id.message_new_view);
		assertEquals(View.GONE, mark.getVisibility());
		GetuiReceiverTest.setFront("com.android.launcher");
		// The push text is the shared order template filled with the current time in milliseconds.
		GetuiReceiverTest.push(String.format(GetuiReceiverTest.ORDER_PUSH, System.currentTimeMillis()));
		waitFor(() -> mark.getVisibility() == View.VISIBLE);
		// A fresh MainActivity must show the mark as well, so the mark comes from stored state and
		// not only from the running screen.
		assertEquals(View.VISIBLE, start(MainActivity.class, null).findViewById(R.id.message_new_view).getVisibility());
		start(MessagesCenterActivity.class, null);
		// Opening the messages center clears the mark for the next MainActivity.
		assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.message_new_view).getVisibility());
	}

	/**
	 * Returns the first fragment of the class among the support fragment manager's fragments; an
	 * AssertionError names the class when none is there.
	 */
	private static Fragment fragment(MainActivity main, Class<? extends Fragment> cls) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(fragment))
				return fragment;
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}
}
