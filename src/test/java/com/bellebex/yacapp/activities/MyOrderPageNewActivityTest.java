/*
 * Exercises the order list against mServer and against a short-lived local HTTP server from
 * broken, which answers every path with one fixed status and body. apiRoot rewrites the api_root
 * preference so that requests go to whichever server was set last. Each broken server must be
 * stopped and apiRoot pointed back at mServer before the next step that expects real data. The
 * list uses a HeaderViewListAdapter: position 1 is the first order, and the last position is the
 * load-more footer.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Order;
import com.bellebex.yacapp.icounts.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderPageNewActivityTest extends OrderTestCase {

	/** The user's orders with their buttons, more on demand (asked again after a failure); a saved rating opens; cancelling changes the order, paying reaches the stand-in. */
	@Test
	public void ordersAreListedCancelledAndPaid() throws Exception {
		signIn();
		MyOrderPageNewActivity page = start(MyOrderPageNewActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds ten orders.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 10);
		String first = texts(adapter.getView(1, null, list));
		assertTrue(first, first.contains("京 A12345") && first.contains("待确认") && first.contains("取消订单\n去支付"));
		assertTrue(texts(adapter.getView(7, null, list)).contains("服务进度\n去评价"));
		// an evaluated order opens its saved rating
		View seeRating = adapter.getView(9, null, list).findViewById(R.id.orderRating_status_bt2);
		assertEquals("查看评价", ((android.widget.TextView) seeRating).getText().toString());
		seeRating.performClick();
		Intent rating = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MyOrderRatingNewActivity.class.getName(), rating.getComponent().getClassName());
		assertEquals(5009L, rating.getLongExtra("order_id", 0));

		// more that fail to come are asked for again
		HttpServer busy = broken(503, "{\"message\":\"服务器繁忙\"}");
		// The footer click asks for the next page, and the 503 body's message comes back as a
		// toast.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		busy.stop(0);
		apiRoot(mServer.getPort());
		// After switching back, the same footer click loads the second page and takes the count
		// from 10 to 12; a further click finds no more pages and only shows a toast.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 12);
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());

		// The first order's first button cancels it once the dialog's confirm is pressed, and both
		// the row and order 5001 on the server become cancelled.
		adapter.getView(1, null, list).findViewById(R.id.orderRating_status_bt1).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor(() -> texts(adapter.getView(1, null, list)).contains("已取消"));
		assertEquals("cancelled", App.mGson.fromJson(get("/v3/orders.json?order_id=5001"), Order.class).order_status_key);

		// Position 2, the second order, still offers payment on its second button.
		View pay = adapter.getView(2, null, list).findViewById(R.id.orderRating_status_bt2);
		assertEquals("去支付", ((android.widget.TextView) pay).getText().toString());
		pay.performClick();
		// Payment goes through the popup's accounts button, the payment activity's result is
		// handed back to the page, and a failure dialog follows.
		clickInPopup(R.id.accounts_btn);
		payWithStandIn(page, payment(page));
		assertTrue(dialogText(), dialogText().contains("支付失败"));
	}

	/** A reply that cannot be read shows a failure and is not kept: the next visit loads the orders afresh. */
	@Test
	public void unreadableReplyIsNotKept() throws Exception {
		signIn();
		// A 200 reply with text after the JSON cannot be parsed, and the page shows the
		// refresh-failure toast.
		HttpServer notice = broken(200, "{\"cur_page\":1,\"total_page\":1,\"items\":[]}<b>Notice</b>");
		start(MyOrderPageNewActivity.class, null);
		waitFor(() -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
		notice.stop(0);
		apiRoot(mServer.getPort());
		// A fresh page loads ten orders after the switch back, which shows the unreadable reply
		// was not kept as list data.
		ListView list = (ListView) start(MyOrderPageNewActivity.class, null).findViewById(R.id.order_listview);
		waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
	}

	/** Points the app at a backend that answers every request with this status and body. */
	static HttpServer broken(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress for apiRoot.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The content length is the byte count of the UTF-8 body, not its character count,
			// which matters because the bodies hold Chinese text.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		apiRoot(server.getAddress().getPort());
		return server;
	}

	/**
	 * commit writes synchronously, so the very next request already reads the new root.
	 */
	static void apiRoot(int port) {
		RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).edit()
				.putString("api_root", "http://127.0.0.1:" + port).commit();
	}
}
