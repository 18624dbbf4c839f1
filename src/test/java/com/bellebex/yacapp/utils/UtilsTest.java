/*
 * Drives Utils.get against the test case's mServer and a throwaway HttpServer, collecting every
 * Handler message it sends. It also covers Utils2's date, distance and today helpers. Replies are
 * told apart by what: the caller's code (5 here) on success, 99 on a failed request, 98 on a body
 * that is not JSON. Each request waits for a message and removes the oldest one from mMessages.
 */
package com.bellebex.yacapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellebex.yacapp.AppTestCase;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: Utils' reply codes, Utils2's dates, distances and today checks. */
public class UtilsTest extends AppTestCase {

	private final List<Message> mMessages = new ArrayList<Message>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) copies the message because the looper recycles the original once
			// handleMessage returns.
			mMessages.add(Message.obtain(msg));
		}
	};

	private Message request(String path, Map<String, String> params, String version) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The 5 is the what a successful reply carries back. version selects the v3 path prefix
		// used below.
		Utils.get(c, new AsyncHttpClient(), path, params, mHandler, 5, true, version, null);
		waitFor(() -> !mMessages.isEmpty());
		// Removing the message keeps the next request from reading this one.
		return mMessages.remove(0);
	}

	@Test
	public void replyGoesToCallersWhatAndFailuresTo99() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("car_user_id", "1");
		Message ok = request("/cars.json", map, null);
		assertEquals(5, ok.what);
		// obj holds the reply body as a String, here a JSON array.
		assertTrue(((String) ok.obj).startsWith("["));
		// the v3 paths are served under /v3 only
		map.put("user_id", "1");
		assertEquals(5, request("/orders.json", map, "v3").what);
		// Without "v3" the orders path is not found; the failure still gives 99 with a non-empty
		// obj.
		Message missing = request("/orders.json", map, null);
		assertEquals(99, missing.what);
		assertFalse(((String) missing.obj).isEmpty());
		mServer.stop();
		// After mServer stops, the same kind of request fails to connect and also gives 99.
		Message down = request("/cars.json", map, null);
		assertEquals(99, down.what);
	}

	@Test
	public void replyThatIsNotJsonGoesTo98() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress().
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<html>维护中</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			// Pointing the stored api_root at this server sends Utils.get there; commit writes it
			// before the request starts.
			RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).edit()
					.putString("api_root", "http://127.0.0.1:" + page.getAddress().getPort()).commit();
			// A 200 reply whose body is HTML gives 98.
			assertEquals(98, request("/cars.json", null, null).what);
		} finally {
			// stop(0) shuts the server at once, also when the assert throws.
			page.stop(0);
		}
	}

	@Test
	public void datesSplitIntoDayAndTime() {
		// From "2016-05-20 14:30:05", getDateFromUTC2 gives day then time and getDateFromUTC the
		// reverse; both drop the seconds.
		assertArrayEquals(new String[] {"2016-05-20", "14:30"}, Utils2.getDateFromUTC2("2016-05-20 14:30:05"));
		assertArrayEquals(new String[] {"14:30", "2016-05-20"}, Utils2.getDateFromUTC("2016-05-20 14:30:05"));
		// null and unparsable input give an empty array rather than an exception.
		assertEquals(0, Utils2.getDateFromUTC3(null).length);
		assertEquals(0, Utils2.getDateFromUTC4("yesterday").length);
	}

	@Test
	public void distancesAndTodayChecks() {
		// 850 stays in metres, 1234 becomes km with one decimal ("1.2km"), and null gives an empty
		// string.
		assertEquals("850m", Utils2.parserM2KM(850.0));
		assertEquals("1.2km", Utils2.parserM2KM(1234.0));
		assertEquals("", Utils2.parserM2KM(null));
		assertTrue(Utils2.judgeTimeisToday(System.currentTimeMillis()));
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a calendar day keeps yesterday correct across month and year ends. 0 below
		// is the epoch, long before today.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		assertFalse(Utils2.judgeTimeisToday(yesterday.getTimeInMillis()));
		assertFalse(Utils2.judgeTimeisToday(0));
		assertFalse(Utils2.isTimeToady(null));
	}
}
