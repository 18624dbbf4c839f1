/*
 * Drives BaoYangDetailsNewActivity in three stages. With no current car, settling only shows a
 * toast, and the store list is asked for without a car model. Once a car comes back from
 * MyCarActivity, settling opens a popup where another part is picked, lowering the total from 727
 * to 717. The placed order carries that part. Last, a comprehensive store is picked in
 * SuppliersChoiceActivity, and the service type must become pick-up.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Order4Create;
import com.bellebex.yacapp.domain.Product4Create;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaoYangDetailsNewActivityTest extends OrderTestCase {

	/** No car refuses to settle and lists any store; with a picked car a maintenance with another optional part is ordered. */
	@Test
	public void maintenanceWithOptionalPartIsOrdered() throws Exception {
		signInWithCar();
		// The car is kept aside and the current car cleared, so the screen opens with none; the
		// kept car is later returned as the picker's result.
		Car car = App.mCurrentCar;
		App.mCurrentCar = null;
		BaoYangDetailsNewActivity maintain = start(BaoYangDetailsNewActivity.class,
				new Intent().putExtra("fromcode", 11).putExtra("location", wangfujing()));
		waitFor(() -> "曼牌空气滤清器".equals(text(maintain, R.id.commodity_service_name1)));
		// A parenthesis in the comment label means the count has arrived before load more is
		// tapped.
		waitFor(() -> text(maintain, R.id.commodity_comments).contains("("));
		click(maintain, R.id.load_more_text);
		ViewGroup comments = (ViewGroup) maintain.findViewById(R.id.product_comment_hll);
		waitFor(() -> comments.getChildCount() > 0);
		click(maintain, R.id.settle_accounts_btn);
		assertEquals("请先选择车辆", ShadowToast.getTextOfLatestToast());
		click(maintain, R.id.commodity_shops_rl); // the stores of no car model
		assertEquals(null, nextOf(maintain, SuppliersChoiceActivity.class).getStringExtra("car_model_type"));

		click(maintain, R.id.commodity_choose_car_rl);
		IntentForResult pick = shadowOf(maintain).getNextStartedActivityForResult();
		assertEquals(MyCarActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(maintain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("car", car));
		// the products are asked for again for the picked car: the same total, the list replaced
		settle();
		// settle first gives the reload for the picked car time to land; the comment count
		// asserted near the end checks it added nothing.
		waitFor(() -> "￥727.0".equals(text(maintain, R.id.product_price_bottom_tv)));
		assertEquals("京 N88888", text(maintain, R.id.commodity_car));
		assertEquals("星途汽车服务(王府井店)", text(maintain, R.id.commodity_shop_type));

		click(maintain, R.id.settle_accounts_btn);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView parts = (ListView) popup.findViewById(R.id.product_listview);
		clickText(parts.getAdapter().getView(0, null, parts), "马勒空气滤清器");
		// Picking the other part lowers the total by 10, from ￥727.0 to ￥717.0.
		assertEquals("￥717.0", ((TextView) popup.findViewById(R.id.product_price_tv)).getText().toString());
		clickInPopup(R.id.accounts_btn);

		Intent order = nextOf(maintain, PlaceOrderActivity.class);
		boolean part = false;
		for (Product4Create p : ((Order4Create) order.getSerializableExtra("order4create")).products)
			part |= Long.valueOf(1012).equals(p.product_type) && Long.valueOf(21).equals(p.part_type);
		assertTrue(part);
		placeOrder(order);
		String row = firstOfMyOrders();
		assertTrue(row, row.contains("马勒空气滤清器") && row.contains("￥717.0"));
		assertEquals(8, comments.getChildCount()); // the picked car's reload added no comments to those loaded

		// a comprehensive store offers pick-up only, whichever of the replies comes last
		click(maintain, R.id.commodity_shops_rl);
		// The started intent is replayed into a real SuppliersChoiceActivity so its list can be
		// read and tapped.
		SuppliersChoiceActivity choice = start(SuppliersChoiceActivity.class, nextOf(maintain, SuppliersChoiceActivity.class));
		ListView stores = (ListView) choice.findViewById(R.id.order_listview);
		waitFor(() -> stores.getAdapter().getCount() > 2);
		// Row 0 is skipped; the scan stops at the first row whose texts contain the store name.
		int at = 1;
		while (!texts(stores.getAdapter().getView(at, null, stores)).contains("京通汽修综合厂"))
			at++;
		// With a null view, the row position is passed as both position and id.
		stores.performItemClick(null, at, at);
		waitFor(() -> "京通汽修综合厂".equals(text(maintain, R.id.commodity_shop_type)));
		// settle lets the remaining replies land, so the service type is checked after all of
		// them.
		settle();
		assertTrue(text(maintain, R.id.commodity_service_type).startsWith("管家接车"));
	}
}
