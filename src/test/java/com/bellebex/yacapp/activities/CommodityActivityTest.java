package com.bellebex.yacapp.activities;

import android.app.Dialog;
import android.content.Intent;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.domain.Order4Create;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommodityActivityTest extends OrderTestCase {

	/** A home ware at the nearest store, with its fees and comments, settled into an order listed unpaid; a store's own ware price kept in the order. */
	@Test
	public void homeWareIsOrdered() throws Exception {
		signInWithCar();
		CommodityActivity ware = start(CommodityActivity.class,
				new Intent().putExtra("ware_id", 302L).putExtra("location", wangfujing()));
		// the fees and the detail are asked for back to back and may come back in either order
		waitFor(() -> text(ware, R.id.commodity_comments).contains("(3)")
				&& text(ware, R.id.commodity_service_type).startsWith("自驾"));
		assertEquals("精致洗车", text(ware, R.id.commodity_service_name));
		assertEquals("星途汽车服务(王府井店)", text(ware, R.id.commodity_shop_type));
		assertEquals("自驾到店(￥0.0)", text(ware, R.id.commodity_service_type));
		assertEquals("￥35.0", text(ware, R.id.product_price_bottom_tv));
		// the service type is chosen in a dialog that closes on the choice
		click(ware, R.id.commodity_service_type_rl);
		Dialog types = ShadowDialog.getLatestDialog();
		types.findViewById(R.id.pick_service_rl).performClick();
		assertFalse(types.isShowing());
		assertTrue(text(ware, R.id.commodity_service_type).startsWith("管家接车"));
		click(ware, R.id.commodity_service_type_rl);
		types.findViewById(R.id.self_driving_service_rl).performClick();
		assertEquals("￥35.0", text(ware, R.id.product_price_bottom_tv));

		click(ware, R.id.settle_accounts_btn);
		Intent order = nextOf(ware, PlaceOrderActivity.class);
		Order4Create order4Create = (Order4Create) order.getSerializableExtra("order4create");
		assertEquals(Long.valueOf(11), order4Create.supplier_id);
		assertEquals("self", order.getStringExtra("service_type"));
		placeOrder(order);
		String row = firstOfMyOrders();
		assertTrue(row, row.contains("精致洗车 自驾到店") && row.contains("待确认"));

		// a ware of two products at a store with its own price: the order keeps the price shown
		Location guanganmen = wangfujing();
		guanganmen.latitude = 39.889;
		guanganmen.longitude = 116.355;
		CommodityActivity coating = start(CommodityActivity.class,
				new Intent().putExtra("ware_id", 305L).putExtra("location", guanganmen));
		waitFor(() -> "京通汽修综合厂".equals(text(coating, R.id.commodity_shop_type))
				&& "￥380.0".equals(text(coating, R.id.product_price_bottom_tv)));
		click(coating, R.id.settle_accounts_btn);
		placeOrder(nextOf(coating, PlaceOrderActivity.class));
		row = firstOfMyOrders();
		assertTrue(row, row.contains("玻璃镀膜") && row.contains("￥380.0"));
	}
}
