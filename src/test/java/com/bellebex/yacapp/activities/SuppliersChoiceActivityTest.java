package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.SupplierAdaption;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import java.time.Duration;

import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuppliersChoiceActivityTest extends OrderTestCase {

	/** The stores list refreshes on a pull, and tells a pull from a tap; choosing another store on the product screen changes its store and price. */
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

		// at the list's top a pull brought back picks nothing, a tap whose finger drifts a little picks its row
		click(ware, R.id.commodity_shops_rl);
		SuppliersChoiceActivity again = start(SuppliersChoiceActivity.class, nextOf(ware, SuppliersChoiceActivity.class));
		ListView stores = (ListView) again.findViewById(R.id.order_listview);
		waitFor(() -> stores.getAdapter().getCount() > 2);
		int y = (stores.getChildAt(1).getTop() + stores.getChildAt(1).getBottom()) / 2; // 星途汽车服务(王府井店)
		touch(stores, y, y + 200, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(again.isFinishing());
		touch(stores, y, y + 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "￥35.0".equals(text(ware, R.id.product_price_bottom_tv)));
		// the 星途汽车服务(王府井店) row drawn again for 优车坊社区店(崇文门), here without pictures, keeps no picture of 星途's
		View row = findText(stores, "星途汽车服务(王府井店)");
		while (row.getParent() != stores)
			row = (View) row.getParent();
		((SupplierAdaption) stores.getAdapter().getItem(2)).attachments_id = null;
		stores.getAdapter().getView(2, row, stores);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.supplier_img)));
	}

	/** Down at the first y, moves through the others, up at the last. */
	private static void touch(View view, int... ys) {
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
	}
}
