/*
 * Builds a times-card screen from the first card in supplier 11's list and the first store near
 * the given point, then charges it. It checks the card name and store address, the charged amount
 * in fen, and that an unpaid answer shows the failure dialog.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.bellebex.yacapp.domain.TimeCardProduct;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductTimesCardActivityTest extends OrderTestCase {

	/** A times card of the nearest store goes through create and charge to the payment stand-in; unpaid shows the failure dialog. */
	@Test
	public void timesCardIsChargedAndUnpaidAnswerShown() throws Exception {
		signIn();
		// Card and store are parsed from the server's JSON with App.mGson and handed over as the
		// extras the screen reads.
		TimeCardProduct[] cards = App.mGson.fromJson(get("/supplier/times_card/list.json/11"), TimeCardProduct[].class);
		SupplierAdaption[] stores = App.mGson.fromJson(get("/supplier/adaption.json?latitude=39.911&longitude=116.408"),
				SupplierAdaption[].class);
		ProductTimesCardActivity card = start(ProductTimesCardActivity.class,
				new Intent().putExtra("TimeCardProduct", cards[0]).putExtra("SupplierAdaption", stores[0]));
		assertEquals("精致洗车10次卡（10次）", text(card, R.id.ware_name_tv));
		assertEquals("星途汽车服务(王府井店)", text(card, R.id.repair_factory_address_tv));

		click(card, R.id.settle_accounts_btn);
		clickInPopup(R.id.accounts_btn);
		IntentForResult pay = payment(card);
		// 33000 fen is ￥330.0, the price charged for the card.
		assertTrue(pay.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":33000"));
		payWithStandIn(card, pay);
		assertTrue(dialogText(), dialogText().contains("支付失败，请重试"));
	}
}
