package com.bellebex.yacapp.activities;

import android.content.Intent;

import com.bellebex.yacapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertTrue;

public class PaymentTest extends OrderTestCase {

	/** J25: a charge goes to the payment stand-in, whose unpaid answer shows the failure dialog; a paid answer opens the success screen. */
	@Test
	public void paymentAnswersAreShown() throws Exception {
		signInWithCar();
		CommodityActivity ware = start(CommodityActivity.class,
				new Intent().putExtra("ware_id", 310L).putExtra("location", wangfujing()));
		waitFor(() -> "￥99.0".equals(text(ware, R.id.product_price_bottom_tv)));
		click(ware, R.id.settle_accounts_btn);
		clickInPopup(R.id.accounts_btn);
		IntentForResult pay = payment(ware);
		payWithStandIn(ware, pay);
		assertTrue(dialogText(), dialogText().contains("支付失败，请重试"));

		click(ware, R.id.settle_accounts_btn);
		clickInPopup(R.id.accounts_btn);
		answer(ware, payment(ware), "success");
		PlaceOrderOKActivity ok = start(PlaceOrderOKActivity.class, nextOf(ware, PlaceOrderOKActivity.class));
		assertTrue(text(ok, R.id.place_order_ok_tv).contains("支付成功"));
	}
}
