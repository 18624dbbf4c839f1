/*
 * Follows one saved address through creation and then editing. MyAddressActivity starts
 * LocationModificationActivity for a result, and that activity starts the place picker at once.
 * The test passes each result intent back through the shadows by hand: from the picker to the
 * editor, and from the editor to the address list. Order matters here, because saving succeeds
 * only after the editor has received a place, and the list grows from two to three rows only after
 * the created address is handed back. The new row at index 2 is then reopened for editing.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Location;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationModificationActivityTest extends AppTestCase {

	/**
	 * From the saved addresses, create opens the picker and refuses an empty save; the picked place is
	 * created, then edited, on the stand-in, and the list shows each change.
	 */
	@Test
	public void createsThenEditsAnAddress() throws Exception {
		signIn();
		MyAddressActivity addresses = start(MyAddressActivity.class, null);
		ListView addressList = (ListView) addresses.findViewById(R.id.address_listview);
		waitFor(() -> addressList.getAdapter().getCount() == 2);
		click(addresses, R.id.add_address_btn);
		// getNextStartedActivityForResult pops the started request, and its intent is kept so the
		// created address can later be returned as the answer to it.
		ShadowActivity.IntentForResult add = shadowOf(addresses).getNextStartedActivityForResult();
		LocationModificationActivity create = start(LocationModificationActivity.class, add.intent);
		// The editor starts the picker as soon as it opens, with no click needed.
		ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), picker.intent.getComponent().getClassName());
		// Saving before any place is picked only shows a toast and leaves the editor open.
		click(create, R.id.save_tv);
		assertEquals("请选择接车地址", ShadowToast.getTextOfLatestToast());

		LocationActivity pick = start(LocationActivity.class, picker.intent);
		ListView list = (ListView) pick.findViewById(R.id.mylocation_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) pick.findViewById(R.id.location_ed)).setText("三里屯");
		waitFor(() -> LocationActivityTest.names(list).equals(Arrays.asList("三里屯太古里")));
		MyCarActivityTest.tap(list, 0);
		// Delivers the picker's result to the editor, which then shows the picked name in its
		// address field.
		shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("三里屯太古里", text(create, R.id.pick_address_tv));
		click(create, R.id.save_tv);
		waitFor(create::isFinishing);
		Location created = (Location) shadowOf(create).getResultIntent().getSerializableExtra("location");
		// The created address is saved under user id 1.
		assertEquals(Long.valueOf(1), created.user_id);
		// The list reloads to three rows only once the editor's result has reached it.
		shadowOf(addresses).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		waitFor(() -> addressList.getAdapter().getCount() == 3);

		MyCarActivityTest.tap(addressList, 2);
		ShadowActivity.IntentForResult change = shadowOf(addresses).getNextStartedActivityForResult();
		// Tapping a saved address opens the editor with fromcode 5, and its details field is
		// filled in from that address.
		assertEquals(5, change.intent.getIntExtra("fromcode", 0));
		LocationModificationActivity edit = start(LocationModificationActivity.class, change.intent);
		assertEquals("北京市朝阳区三里屯路19号", text(edit, R.id.address_details_ed));
		((EditText) edit.findViewById(R.id.address_details_ed)).setText("北京市朝阳区三里屯路19号北区停车场");
		click(edit, R.id.save_tv);
		waitFor(edit::isFinishing);
		shadowOf(addresses).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// Row 2 takes the new details but keeps its picked name, so the edit changed the existing
		// address in place.
		waitFor(() -> "北京市朝阳区三里屯路19号北区停车场".equals(((Location) addressList.getAdapter().getItem(2)).address));
		assertEquals("三里屯太古里", ((Location) addressList.getAdapter().getItem(2)).name);
	}
}
