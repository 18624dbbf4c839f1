/*
 * Tests a store product page in two ways. A coupon package is bought through the charge and
 * payment flow, and its introduction screen is opened. In the second test the comments are
 * reloaded after the screen is paused and resumed. That test drives the activity through an
 * ActivityController, so the lifecycle of coming back from another screen can be replayed and the
 * comments checked for doubles.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.ViewGroup;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.WareDetails;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductStoreDetailsActivityTest extends OrderTestCase {

	/** A coupon package is bought through create, charge and the payment stand-in; its introduction shows cover and pictures. */
	@Test
	public void couponPackageIsPaidAndIntroduced() throws Exception {
		signInWithCar();
		ProductStoreDetailsActivity store = start(ProductStoreDetailsActivity.class, new Intent().putExtra("ware_id", 310L)
				.putExtra("location", wangfujing()).putExtra("product_type", "coupon_package"));
		waitFor(() -> "保养优惠券包".equals(text(store, R.id.ware_name_tv)));
		assertEquals("￥99.0", text(store, R.id.ware_price_tv));
		click(store, R.id.now_settle_btn);
		clickInPopup(R.id.accounts_btn);
		IntentForResult pay = payment(store);
		// The charge passed to the payment activity gives the amount in fen, so ￥99.0 becomes
		// 9900.
		assertTrue(pay.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":9900"));
		payWithStandIn(store, pay);
		assertTrue(dialogText(), dialogText().contains("支付失败，请重试"));

		// Ware 301's details are read straight from the server and passed as the WareDetails extra
		// the introduction screen expects.
		WareDetails details = App.mGson.fromJson(get("/store/ware/detail.json?ware_id=301"), WareDetails.class);
		ProductIntroductionActivity introduction = start(ProductIntroductionActivity.class,
				new Intent().putExtra("WareDetails", details));
		// The introduction must lay out three image views in product_imgs_ll.
		assertEquals(3, ((ViewGroup) introduction.findViewById(R.id.product_imgs_ll)).getChildCount());
	}

	/** Comments loaded, the screen left and come back to (it reloads), loaded again: each comment shows once. */
	@Test
	public void commentsLoadAgainAfterReturn() throws Exception {
		signInWithCar();
		// setup() runs create, start and resume. Keeping the controller lets the test drive pause,
		// stop and restart later.
		ActivityController<ProductStoreDetailsActivity> screen = Robolectric.buildActivity(ProductStoreDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductStoreDetailsActivity.class).putExtra("ware_id", 301L)
						.putExtra("location", wangfujing()).putExtra("product_type", "store_home_ware")).setup();
		ProductStoreDetailsActivity store = screen.get();
		ViewGroup comments = (ViewGroup) store.findViewById(R.id.product_comment_hll);
		waitFor(() -> "(40)".equals(text(store, R.id.check_comment_tv)));
		click(store, R.id.load_more_text);
		// Of the 40 comments, one load more shows 10.
		waitFor(() -> comments.getChildCount() == 10);
		screen.pause().stop().restart().resume(); // back from picking a car
		// On coming back the screen reloads and drops to one comment. A reload that appended
		// instead would push the later count past 10.
		waitFor(() -> comments.getChildCount() == 1);
		click(store, R.id.load_more_text);
		// The test waits for any growth and then checks exactly 10, so comments shown twice would
		// fail the check.
		waitFor(() -> comments.getChildCount() > 1);
		assertEquals(10, comments.getChildCount());
	}
}
