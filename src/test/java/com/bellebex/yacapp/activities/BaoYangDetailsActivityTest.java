/*
 * Drives BaoYangDetailsActivity from sign-in to a placed order against the local API server. It
 * waits for the store, price and comment count, loads all comments, and swaps the car through the
 * picker's result. It checks that the comments reload, then settles, places the order and finds it
 * in my orders.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaoYangDetailsActivityTest extends OrderTestCase {

	/** The H5 path's maintenance: nearest store, default parts, comments (again from the preview for another car); settled as service type "all". */
	@Test
	public void maintenanceIsOrdered() throws Exception {
		signInWithCar();
		BaoYangDetailsActivity maintain = start(BaoYangDetailsActivity.class,
				new Intent().putExtra("fromcode", 11).putExtra("location", wangfujing()));
		waitFor(() -> "(8)".equals(text(maintain, R.id.check_comment_tv)));
		assertEquals("星途汽车服务(王府井店)", text(maintain, R.id.repair_factory_address_tv));
		assertEquals("￥727.0", text(maintain, R.id.ware_price_tv));
		ViewGroup comments = (ViewGroup) maintain.findViewById(R.id.product_comment_hll);
		click(maintain, R.id.load_more_text);
		// After load more, eight comments are expected, matching the count label "(8)".
		waitFor(() -> comments.getChildCount() == 8);
		click(maintain, R.id.select_car_rl);
		IntentForResult pick = shadowOf(maintain).getNextStartedActivityForResult();
		// The server's first car for user 1 is handed back as the picker's result.
		Car other = App.mGson.fromJson(get("/cars.json?car_user_id=1"), Car[].class)[0];
		shadowOf(maintain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("car", other));
		// The wait is for any change from the eight loaded comments; the other car's list then
		// holds a single one.
		waitFor(() -> comments.getChildCount() != 8);
		assertEquals(1, comments.getChildCount());

		click(maintain, R.id.settle_accounts_btn);
		clickInPopup(R.id.accounts_btn);
		Intent order = nextOf(maintain, PlaceOrderActivity.class);
		assertEquals("all", order.getStringExtra("service_type"));
		assertEquals(Long.valueOf(11), ((Order4Create) order.getSerializableExtra("order4create")).supplier_id);
		placeOrder(order);
		String row = firstOfMyOrders();
		assertTrue(row, row.contains("曼牌空气滤清器") && row.contains("￥727.0"));
	}
}
