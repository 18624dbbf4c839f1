/*
 * Pages through a ware's 40 comments in UserEvaluateActivity, 15 at a time, by clicking the list's
 * last row. One page fails along the way. For that, the API root is switched to a server answering
 * 503, then pointed back at mServer's port so the same page is asked for again.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class UserEvaluateActivityTest extends OrderTestCase {

	/** The comments of a ware come in pages of 15 until "已经到底了"; a page that fails to come is asked for again. */
	@Test
	public void commentsPageToTheEnd() throws Exception {
		signInWithCar();
		CommodityActivity ware = start(CommodityActivity.class,
				new Intent().putExtra("ware_id", 301L).putExtra("location", wangfujing()));
		waitFor(() -> text(ware, R.id.commodity_comments).contains("(40)"));
		click(ware, R.id.commodity_comments);

		UserEvaluateActivity comments = start(UserEvaluateActivity.class, nextOf(ware, UserEvaluateActivity.class));
		ListView list = (ListView) comments.findViewById(R.id.evaluate_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds 15 of the 40 comments.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 15);
		assertEquals("共40条评价", text(comments, R.id.total_evaluate_tv));
		// a page that fails to come is asked for again
		HttpServer busy = MyOrderPageNewActivityTest.broken(503, "{\"message\":\"服务器繁忙\"}");
		// The last adapter position is the footer row, and clicking it asks for the next page.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		// The failing server is stopped and the API root restored before the retry, which would
		// otherwise fail too.
		busy.stop(0);
		MyOrderPageNewActivityTest.apiRoot(mServer.getPort());
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// The count goes 15, 30, 40. After the failure the next request must still be page 2, and
		// the last page brings the remaining 10.
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 30);
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		waitFor(() -> adapter.getWrappedAdapter().getCount() == 40);
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		// At 40 of 40 another click loads nothing and only shows the end-of-list toast.
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
	}
}
