package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.domain.OrderProduct;
import com.bellebex.yacapp.icounts.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderDetailsNewActivityTest extends OrderTestCase {

	/** Keeper, store (with their stars) and products of an order; its keepers and additions lists; one pending addition agreed, the other refused; the store in the map app, once a tap. */
	@Test
	public void detailsShowOrderAndAgreeAddition() throws Exception {
		signIn();
		MyOrderDetailsNewActivity details = start(MyOrderDetailsNewActivity.class, new Intent().putExtra("order_id", 5004L));
		waitFor(() -> "管家  李师傅".equals(text(details, R.id.order_keeper_name_tv)));
		assertEquals("京通汽修综合厂", text(details, R.id.order_servicer_name_tv));
		// all five stars of the keeper and the store show
		for (int id : new int[] {R.id.keeper_star_count_grid, R.id.supplier_star_count_grid}) {
			View fifth = ((ViewGroup) details.findViewById(id)).getChildAt(4);
			assertTrue(fifth.getWidth() > 0 && fifth.getRight() <= ((View) fifth.getParent()).getWidth());
		}
		String products = texts(details.findViewById(R.id.order_items_contains_ll));
		assertTrue(products, products.contains("曼牌空气滤清器") && products.contains("壳牌喜力HX7 5W-40 机油"));

		click(details, R.id.keeper_rl);
		MyOrderKeepersActivity keepers = start(MyOrderKeepersActivity.class, nextOf(details, MyOrderKeepersActivity.class));
		ListView keeperList = (ListView) keepers.findViewById(R.id.keepers_listview);
		assertEquals(1, keeperList.getAdapter().getCount());
		assertTrue(texts(keeperList.getAdapter().getView(0, null, keeperList)).contains("13900001111"));

		click(details, R.id.look_cheekbook_btn);
		AddProductItemsActivity additions = start(AddProductItemsActivity.class, nextOf(details, AddProductItemsActivity.class));
		ListView addList = (ListView) additions.findViewById(R.id.add_items_listview);
		waitFor(() -> addList.getAdapter().getCount() == 3);
		assertTrue(texts(addList.getAdapter().getView(2, null, addList)).contains("博世DOT4刹车油\n￥148.0\n待确认"));

		ListView pending = (ListView) details.findViewById(R.id.adds_items_contains_ll);
		pending.performItemClick(pending.getAdapter().getView(1, null, pending), 1, 1); // 刹车油 unticked
		click(details, R.id.agree_btn);
		waitFor(() -> texts(details.findViewById(R.id.order_items_contains_ll)).contains("曼牌空调滤清器"));
		Order order = App.mGson.fromJson(get("/v3/orders.json?order_id=5004"), Order.class);
		for (OrderProduct p : order.increase_products)
			assertEquals(p.product_name, p.id == 9113L ? 2 : 3, (int) p.selection_mode);

		// the addition refused is no part of the order's products
		click(details, R.id.refuse_btn);
		waitFor(() -> details.findViewById(R.id.order_additions_item_ll).getVisibility() == View.GONE);
		assertFalse(texts(details.findViewById(R.id.order_items_contains_ll)).contains("博世DOT4刹车油"));

		// the store opens in the map app, from here to its address
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		shadowOf(details.getPackageManager()).installPackage(baiduMap);
		click(details, R.id.self_address_rl);
		String map = next(details).toUri(0);
		assertTrue(map, map.contains("destination=latlng:39.889,116.355|name:北京市西城区广安门外大街168号&"));
		assertEquals(null, next(details)); // once per tap
		click(details, R.id.self_address_rl);
		assertTrue(next(details) != null && next(details) == null);
	}

	/** An order reply that cannot be read leaves the screen as it was; back on it, the order shows. */
	@Test
	public void unreadableReplyLeavesTheScreen() throws Exception {
		signIn();
		HttpServer notice = MyOrderPageNewActivityTest.broken(200, "{\"id\":5004}<b>Notice</b>");
		ActivityController<MyOrderDetailsNewActivity> details = Robolectric.buildActivity(MyOrderDetailsNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailsNewActivity.class).putExtra("order_id", 5004L)).setup();
		settle();
		notice.stop(0);
		MyOrderPageNewActivityTest.apiRoot(mServer.getPort());
		details.pause().resume();
		waitFor(() -> "管家  李师傅".equals(text(details.get(), R.id.order_keeper_name_tv)));
	}
}
