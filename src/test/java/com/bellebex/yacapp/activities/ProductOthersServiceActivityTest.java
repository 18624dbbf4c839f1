package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.View;

import com.bellebex.yacapp.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProductOthersServiceActivityTest extends OrderTestCase {

	/** J19: beauty (22) is ordered with the keeper fee and a store the service desk assigns; insurance (13, H5 path) carries no service type. */
	@Test
	public void otherServicesAreOrdered() throws Exception {
		signInWithCar();
		ProductOthersServiceNewActivity beauty = start(ProductOthersServiceNewActivity.class,
				new Intent().putExtra("fromcode", 22).putExtra("location", wangfujing()));
		waitFor(() -> text(beauty, R.id.commodity_comments).contains("(4)"));
		assertEquals("汽车美容", text(beauty, R.id.commodity_service_name));
		assertEquals("管家接车(￥30.0)", text(beauty, R.id.commodity_service_type));
		click(beauty, R.id.settle_accounts_btn);
		Intent order = nextOf(beauty, PlaceOrderActivity.class);
		assertEquals("keeper", order.getStringExtra("service_type"));
		PlaceOrderActivity place = start(PlaceOrderActivity.class, order);
		assertEquals("示例客服分配", text(place, R.id.place_order_supplier_name_tv));
		assertEquals("管家接车", text(place, R.id.place_order_service_type_tv));
		placeOrder(order);
		String row = firstOfMyOrders();
		assertTrue(row, row.contains("标准洗车 手工打蜡 管家接车服务费"));

		ProductOthersServiceActivity insurance = start(ProductOthersServiceActivity.class,
				new Intent().putExtra("fromcode", 13));
		waitFor(() -> "保险续险".equals(text(insurance, R.id.ware_name_tv)) && text(insurance, R.id.ware_price_tv).startsWith("￥"));
		click(insurance, R.id.settle_accounts_btn);
		order = nextOf(insurance, PlaceOrderActivity.class);
		assertFalse(order.hasExtra("service_type"));
		place = start(PlaceOrderActivity.class, order);
		assertEquals(View.GONE, place.findViewById(R.id.place_order_service_type_ll).getVisibility());
		placeOrder(order);
		row = firstOfMyOrders();
		assertTrue(row, row.contains("车险续保代办"));
	}
}
