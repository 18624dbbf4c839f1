/*
 * Builds an XListView with a two-item adapter to check the offsets screens rely on. A single
 * header view sits ahead of the data, so item "a" is at position 1. A footer is added and removed
 * by setPullLoadEnable.
 */
package com.bellebex.yacapp.views;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/** Screens read a row as position - 1: the pull header is row 0, the footer comes only when enabled. */
	@Test
	public void headerOffsetsRowsByOne() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		// A header count other than 1 would shift every position - 1 read in the screens.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));
		assertEquals(0, list.getFooterViewsCount());
		list.setPullLoadEnable(true);
		assertEquals(1, list.getFooterViewsCount());
		// Turning load off must remove the footer, since getFooterViewsCount drops back to 0.
		list.setPullLoadEnable(false);
		assertEquals(0, list.getFooterViewsCount());
	}
}
