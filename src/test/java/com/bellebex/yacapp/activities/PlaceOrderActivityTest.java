/*
 * Drives an order from a store product screen into PlaceOrderActivity. It checks the car, service
 * type and address the order screen carries over, and that placing the order without a contact is
 * refused before anything is stored. After the contact and pick-up time are filled in, the newest
 * order is read back from the server and the success screen is followed home.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.widget.EditText;

import com.bellebex.yacapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaceOrderActivityTest extends OrderTestCase {

	/** The order a product screen builds is refused without a contact, then created; success leads home. */
	@Test
	public void refusesEmptyContactThenCreatesOrder() throws Exception {
		signInWithCar();
		Intent store = new Intent().putExtra("ware_id", 301L).putExtra("location", wangfujing())
				.putExtra("product_type", "store_home_ware");
		ProductStoreDetailsActivity details = start(ProductStoreDetailsActivity.class, store);
		waitFor(() -> "洗车打蜡".equals(text(details, R.id.ware_name_tv)));
		click(details, R.id.settle_accounts_btn);

		PlaceOrderActivity place = start(PlaceOrderActivity.class, nextOf(details, PlaceOrderActivity.class));
		assertEquals("京 N88888", text(place, R.id.place_order_car_tv));
		assertEquals("管家接车或自驾到店", text(place, R.id.place_order_service_type_tv));
		assertEquals("北京市东城区王府井大街1号", text(place, R.id.place_order_location_tv));
		click(place, R.id.place_order_btn);
		assertEquals("请填写联系人和联系电话", ShadowToast.getTextOfLatestToast());
		// The user still has 12 orders after the refusal, so the refused attempt created none.
		assertTrue(get("/v3/orders.json?user_id=1").contains("\"total_size\":12"));

		((EditText) place.findViewById(R.id.contact_name_edt)).setText("李雷");
		((EditText) place.findViewById(R.id.pick_time_edt)).setText("2016-04-01 09:00:00");
		click(place, R.id.place_order_btn);
		waitFor(() -> place.isFinishing());
		// Page 1 with page_size 1 returns a single order. The test relies on it being the one just
		// placed, and checks its contact, time, plate and unconfirmed status.
		String order = get("/v3/orders.json?user_id=1&page=1&page_size=1");
		assertTrue(order, order.contains("\"contact_name\":\"李雷\"") && order.contains("\"pick_time\":\"2016-04-01 09:00:00\"")
				&& order.contains("\"number\":\"N88888\"") && order.contains("\"order_status_key\":\"unconfirmed\""));

		PlaceOrderOKActivity ok = start(PlaceOrderOKActivity.class, nextOf(place, PlaceOrderOKActivity.class));
		assertEquals("下单成功", text(ok, R.id.actionbar_title_tv));
		click(ok, R.id.back_home_btn);
		// Back home must start MainActivity and also finish the success screen.
		assertEquals(MainActivity.class.getName(), next(ok).getComponent().getClassName());
		assertTrue(ok.isFinishing());
	}
}
