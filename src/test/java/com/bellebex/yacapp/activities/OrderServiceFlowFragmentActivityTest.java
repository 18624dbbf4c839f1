/*
 * Opens the service progress of order 5004 from the order list and checks the flow screen's store
 * name, status, tip and steps. List position 4 is that order because the list has a header row,
 * and the flow screen is started with the intent nextOf pulls from the page.
 */
package com.bellebex.yacapp.activities;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderServiceFlowFragmentActivityTest extends OrderTestCase {

	/** The progress button of an order in service shows its flow steps so far. */
	@Test
	public void progressShowsServiceSteps() throws Exception {
		signIn();
		MyOrderPageNewActivity page = start(MyOrderPageNewActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 10);
		clickText(adapter.getView(4, null, list), "服务进度"); // 5004, 服务中

		OrderServiceFlowFragmentActivity flow = start(OrderServiceFlowFragmentActivity.class,
				nextOf(page, OrderServiceFlowFragmentActivity.class));
		waitFor(() -> "京通汽修综合厂".equals(text(flow, R.id.flow_name_tv)));
		assertEquals("服务中", text(flow, R.id.flow_status_tv));
		assertEquals("您的爱车正在门店接受服务", text(flow, R.id.flow_tip_tv));
		ListView steps = (ListView) flow.findViewById(R.id.flow_listview);
		// Four steps so far, the last of which is the in-service step.
		assertEquals(4, steps.getAdapter().getCount());
		assertTrue(texts(steps.getAdapter().getView(3, null, steps)).contains("门店服务中"));
	}
}
