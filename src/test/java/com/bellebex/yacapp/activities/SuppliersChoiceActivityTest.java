package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuppliersChoiceActivityTest extends OrderTestCase {

	/** J22: the stores list refreshes on a pull; choosing another store on the product screen changes its store and price. */
	@Test
	public void chosenStoreReloadsProduct() throws Exception {
		signInWithCar();
		CommodityActivity ware = start(CommodityActivity.class,
				new Intent().putExtra("ware_id", 302L).putExtra("location", wangfujing()));
		waitFor(() -> "￥35.0".equals(text(ware, R.id.product_price_bottom_tv)));
		click(ware, R.id.commodity_shops_rl);

		SuppliersChoiceActivity choice = start(SuppliersChoiceActivity.class, nextOf(ware, SuppliersChoiceActivity.class));
		ListView list = (ListView) choice.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter().getCount() > 2);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("优车坊社区店(崇文门)"));
		// the pull header takes no room at rest; pulled far enough, it shows while the list refreshes
		ViewGroup header = (ViewGroup) list.getChildAt(0);
		assertEquals(0, header.getHeight());
		for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}})
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
		assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
		assertEquals("正在刷新...", ((TextView) header.getChildAt(0)).getText().toString());
		waitFor(() -> header.getChildAt(0).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(choice.isFinishing()); // the pull picked no store
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(choice.isFinishing());

		waitFor(() -> "￥30.0".equals(text(ware, R.id.product_price_bottom_tv)));
		assertEquals("优车坊社区店(崇文门)", text(ware, R.id.commodity_shop_type));
	}
}
