/*
 * Checks the message center against messages fed in through the push receiver helper. Each push is
 * stored under message_center_sp in the yacapp_sp preferences, and message_have_new_sp records
 * that an unread message exists. The test waits on these preference values before it opens or
 * refreshes the screen, because pushes are handled asynchronously. rows keeps only list children
 * that contain a message text view, and background reads which drawable resource a row's bubble
 * was created from, which tells the highlighted message apart.
 */
package com.bellebex.yacapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.receiver.GetuiReceiverTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesCenterActivityTest extends AppTestCase {

	/** Pushed messages listed newest first, the pushed one highlighted, its link opened; refresh clears the unread flag. */
	@Test
	public void listsPushedMessages() throws Exception {
		final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE);
		// Puts the launcher in front; later the app's own package is put in front, and a push then
		// shows a dialog over the list.
		GetuiReceiverTest.setFront("com.android.launcher");
		// The first message is dated a minute back so the later ones sort above it, and its time
		// is passed as push_time to mark it as the opened one.
		long first = System.currentTimeMillis() - 60000;
		GetuiReceiverTest.push("{\"message\":\"保养提醒\",\"time\":" + first + ",\"type\":401,\"silence\":false}");
		waitFor(() -> sp.getString("message_center_sp", "").contains("保养提醒"));
		GetuiReceiverTest.push("{\"message\":\"新品上架\",\"time\":" + System.currentTimeMillis()
				+ ",\"type\":1201,\"silence\":false,\"open_target_info\":{\"open_target_type\":\"h5\",\"open_target_params\":\"http://a.example/new.html\"}}");
		waitFor(() -> sp.getString("message_center_sp", "").contains("新品上架"));
		assertTrue(sp.getBoolean("message_have_new_sp", false));

		// opened as the 401 notification opens it
		MessagesCenterActivity screen = start(MessagesCenterActivity.class, new Intent().putExtra("push_time", first));
		// rows holds the newest message first: index 0 is the h5 ad and index 1 is the 401
		// reminder.
		List<View> rows = rows(screen);
		assertEquals(2, rows.size());
		assertEquals("新品上架", text(rows.get(0), R.id.message_tv));
		assertEquals("保养提醒", text(rows.get(1), R.id.message_tv));
		assertEquals(R.drawable.white_circle_border_bg, background(rows.get(0)));
		// The message whose time matches push_time gets the green bubble, and the other keeps the
		// white one.
		assertEquals(R.drawable.yac_green_circle_border_bg, background(rows.get(1)));
		// The 401 row has its details area hidden, while the row with an h5 target can be clicked
		// through.
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.details_ll).getVisibility());
		// Clicking the h5 row's details opens MyWebViewActivity with the target URL in the url
		// extra.
		rows.get(0).findViewById(R.id.details_ll).performClick();
		Intent link = next(screen);
		assertEquals(MyWebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://a.example/new.html", link.getStringExtra("url"));

		GetuiReceiverTest.push("{\"message\":\"第三条\",\"time\":" + System.currentTimeMillis() + ",\"type\":401,\"silence\":false}");
		// The new push sets the unread flag again, and only the refresh below clears it.
		waitFor(() -> sp.getBoolean("message_have_new_sp", false));
		// onRefresh is called directly, and settle lets the reload finish before the flag and rows
		// are checked.
		screen.onRefresh(); // pull to refresh
		settle();
		assertFalse(sp.getBoolean("message_have_new_sp", false));
		assertEquals("第三条", text(rows(screen).get(0), R.id.message_tv));

		// an ad whose target the app has no screen for opens nothing: from its row, nor from the dialog over the list
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String ad = "{\"message\":\"专题上新\",\"time\":%d,\"type\":1201,\"silence\":false,"
				+ "\"open_target_info\":{\"open_target_type\":\"topic\",\"open_target_params\":\"1\"}}";
		GetuiReceiverTest.push(String.format(ad, System.currentTimeMillis()));
		waitFor(() -> sp.getString("message_center_sp", "").contains("专题上新"));
		screen.onRefresh();
		settle();
		assertEquals("专题上新", text(rows(screen).get(0), R.id.message_tv));
		rows(screen).get(0).findViewById(R.id.details_ll).performClick();
		GetuiReceiverTest.setFront(screen.getPackageName());
		GetuiReceiverTest.push(String.format(ad, System.currentTimeMillis()));
		// With the app in front, the same ad arrives as a dialog, and the test waits until the
		// dialog is showing before pressing its button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即查看").performClick();
		assertNull(next(screen));
	}

	/**
	 * Walks only the children the ListView has laid out, skipping any whose layout lacks
	 * message_tv.
	 */
	private static List<View> rows(MessagesCenterActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.order_listview);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.message_tv) != null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getCreatedFromResId gives the drawable resource the bubble background was inflated from, so
	 * rows can be compared by resource id.
	 */
	private static int background(View row) {
		return shadowOf(row.findViewById(R.id.message_bg_ll).getBackground()).getCreatedFromResId();
	}
}
