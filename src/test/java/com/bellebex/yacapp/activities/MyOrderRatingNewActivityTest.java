/*
 * Rates a completed order, 5007, from its details screen and checks the result in three places:
 * the order stored on the server, the details screen after it receives RESULT_OK, and a fresh
 * rating screen that now shows the rating read-only. The rating screen closes itself after a
 * delayed success indicator, so the test advances the main looper's clock in half-second steps
 * until the screen finishes.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellebex.yacapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderRatingNewActivityTest extends OrderTestCase {

	/** A completed order is rated from its details, which reload; a second visit shows the rating read-only. */
	@Test
	public void ratingIsPostedThenReadOnly() throws Exception {
		signIn();
		MyOrderDetailsNewActivity details = start(MyOrderDetailsNewActivity.class, new Intent().putExtra("order_id", 5007L));
		waitFor(() -> "去评价".equals(text(details, R.id.self_accounts_btn)));
		click(details, R.id.self_accounts_btn);
		IntentForResult rate = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(MyOrderRatingNewActivity.class.getName(), rate.intent.getComponent().getClassName());

		MyOrderRatingNewActivity rating = start(MyOrderRatingNewActivity.class, rate.intent);
		waitFor(() -> text(rating, R.id.orderRating_product_name_tv).contains("洗车打蜡"));
		((ViewGroup) rating.findViewById(R.id.orderRating_keeper_rating)).getChildAt(3).performClick();
		((ViewGroup) rating.findViewById(R.id.orderRating_order_rating)).getChildAt(4).performClick();
		((EditText) rating.findViewById(R.id.rating_remark_edt)).setText("准时，干净");
		click(rating, R.id.commit_rating_btn);
		// Reads order 5007 back with get to confirm the remark reached the server.
		waitFor(() -> get("/v3/orders.json?order_id=5007").contains("准时，干净"));
		// the reply reaches the screen after the store has changed; the success HUD then closes it
		waitFor(() -> {
			// idleFor advances the paused main looper's clock and runs the delayed close; without
			// it the screen would not finish here.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return rating.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());

		// A bare RESULT_OK with no data is enough, because the details screen reloads the order
		// itself and its button turns to 已完成.
		shadowOf(details).receiveResult(rate.intent, Activity.RESULT_OK, null);
		waitFor(() -> "已完成".equals(text(details, R.id.self_accounts_btn)));

		MyOrderRatingNewActivity again = start(MyOrderRatingNewActivity.class, new Intent().putExtra("order_id", 5007L));
		waitFor(() -> "已评价".equals(text(again, R.id.commit_rating_btn)));
		assertEquals("准时，干净", text(again, R.id.rating_remark_edt));
		assertFalse(again.findViewById(R.id.rating_remark_edt).isEnabled());
	}
}
