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

	/** J9: create opens the picker and refuses an empty save; the picked place is created, then edited, on the stand-in. */
	@Test
	public void createsThenEditsAnAddress() throws Exception {
		signIn();
		LocationModificationActivity create = start(LocationModificationActivity.class,
				new Intent().putExtra("fromcode", 3));
		ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), picker.intent.getComponent().getClassName());
		click(create, R.id.save_tv);
		assertEquals("请选择接车地址", ShadowToast.getTextOfLatestToast());

		LocationActivity pick = start(LocationActivity.class, picker.intent);
		ListView list = (ListView) pick.findViewById(R.id.mylocation_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) pick.findViewById(R.id.location_ed)).setText("三里屯");
		waitFor(() -> LocationActivityTest.names(list).equals(Arrays.asList("三里屯太古里")));
		MyCarActivityTest.tap(list, 0);
		shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("三里屯太古里", text(create, R.id.pick_address_tv));
		click(create, R.id.save_tv);
		waitFor(create::isFinishing);
		Location created = (Location) shadowOf(create).getResultIntent().getSerializableExtra("location");
		assertEquals(Long.valueOf(1), created.user_id);

		LocationModificationActivity edit = start(LocationModificationActivity.class,
				new Intent().putExtra("fromcode", 5).putExtra("location", created));
		assertEquals("北京市朝阳区三里屯路19号", text(edit, R.id.address_details_ed));
		((EditText) edit.findViewById(R.id.address_details_ed)).setText("北京市朝阳区三里屯路19号北区停车场");
		click(edit, R.id.save_tv);
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		LocationActivity saved = start(LocationActivity.class, null);
		ListView savedList = (ListView) saved.findViewById(R.id.mylocation_listview);
		waitFor(() -> savedList.getAdapter().getCount() == 3);
		Location stored = (Location) savedList.getAdapter().getItem(2);
		assertEquals("三里屯太古里", stored.name);
		assertEquals("北京市朝阳区三里屯路19号北区停车场", stored.address);
	}
}
