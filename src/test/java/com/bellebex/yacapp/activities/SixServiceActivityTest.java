/*
 * Starts SixServiceActivity once for each fromcode and checks the title and the scene page its web
 * view loads. Emergency rescue (16) is checked on its own, because it loads no page and shows a
 * call panel instead.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SixServiceActivityTest extends AppTestCase {

	/** Each fromcode shows its service's name and scene page; emergency rescue (16) its name and a call to the hotline. */
	@Test
	public void showsTheServiceNamedByFromcode() {
		// Codes and names pair by index, and the page number is the index plus one; for example,
		// 13 at index 2 loads service_scene_3.html.
		int[] codes = {11, 22, 13, 24, 25};
		String[] names = {"维修保养", "汽车美容", "保险续险", "管家检测", "代办定损"};
		for (int i = 0; i < codes.length; i++) {
			SixServiceActivity screen = start(SixServiceActivity.class,
					new Intent().putExtra("fromcode", codes[i]).putExtra("flag", false));
			assertEquals(names[i], text(screen, R.id.actionbar_title_tv));
			String url = shadowOf((WebView) screen.findViewById(R.id.six_service_web_view)).getLastLoadedUrl();
			// Only the file name after the last slash is compared, so the page's base path can
			// change freely.
			assertEquals("service_scene_" + (i + 1) + ".html", url.substring(url.lastIndexOf('/') + 1));
		}
		SixServiceActivity rescue = start(SixServiceActivity.class, new Intent().putExtra("fromcode", 16));
		assertEquals("紧急救援", text(rescue, R.id.actionbar_title_tv));
		// A null URL means the web view never loaded any page for rescue.
		assertNull(shadowOf((WebView) rescue.findViewById(R.id.six_service_web_view)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, rescue.findViewById(R.id.rescue_ll).getVisibility());
		click(rescue, R.id.rescue_call_btn);
		Intent call = next(rescue);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
