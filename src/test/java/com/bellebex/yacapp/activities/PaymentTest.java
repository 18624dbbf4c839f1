package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.CarUser;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertTrue;

public class PaymentTest extends OrderTestCase {

	/** A charge goes to the payment stand-in, whose unpaid answer shows the failure dialog; a paid answer opens the success screen. */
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

	/** An unpaid amount with cents is charged in whole fen, from my orders and from the order's details. */
	@Test
	public void centsAreChargedWhole() throws Exception {
		App.mCarUser = new CarUser();
		App.mCarUser.user_id = 2L; // the stand-in's 李娜: order 5013 leaves ￥69.99 to pay
		MyOrderPageNewActivity page = start(MyOrderPageNewActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.orderRating_status_bt2).performClick();
		clickInPopup(R.id.accounts_btn);
		payment(page);

		MyOrderDetailsNewActivity details = start(MyOrderDetailsNewActivity.class, new Intent().putExtra("order_id", 5013L));
		waitFor(() -> "￥69.99".equals(text(details, R.id.total_price_tv)));
		click(details, R.id.self_accounts_btn);
		clickInPopup(R.id.accounts_btn);
		payment(details);
	}
}
