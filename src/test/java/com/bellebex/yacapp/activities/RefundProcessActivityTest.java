/*
 * Opens my orders and taps 退款进度 on a cancelled, paid order. It then checks that the refund screen
 * lists that order's two steps in order.
 */
package com.bellebex.yacapp.activities;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class RefundProcessActivityTest extends OrderTestCase {

	/** The refund button of a cancelled, paid order shows its refund steps. */
	@Test
	public void refundButtonShowsSteps() throws Exception {
		signIn();
		MyOrderPageNewActivity page = start(MyOrderPageNewActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 10);
		// Position 0 is the list header, so adapter position 10 is wrapped index 9, the tenth
		// order.
		clickText(adapter.getView(10, null, list), "退款进度"); // 5010, 已取消

		RefundProcessActivity refund = start(RefundProcessActivity.class, nextOf(page, RefundProcessActivity.class));
		ListView steps = (ListView) refund.findViewById(R.id.refund_listview);
		// The test waits for both steps before reading rows, since they arrive after the screen
		// starts.
		waitFor(() -> steps.getAdapter().getCount() == 2);
		assertTrue(texts(steps.getAdapter().getView(0, null, steps)).contains("退款已申请"));
		assertTrue(texts(steps.getAdapter().getView(1, null, steps)).contains("审核通过，退款中"));
	}
}
