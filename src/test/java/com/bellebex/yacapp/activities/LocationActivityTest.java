/*
 * Drives the place picker under Robolectric, opening it from the home page where the keyword field
 * filters the list, and once with no intent so that it returns the current place. Each step sets
 * the EditText and then polls with waitFor until the adapter's rows match, because filtered
 * results arrive asynchronously. names reads rows back as Location names, and the address-editing
 * test uses it too. A picked row reaches MainActivity only because the test feeds the picker's
 * result intent through MainActivity's shadow by hand.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.CarUser;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationActivityTest extends AppTestCase {

	/** From the home page: saved addresses, two keywords, no match, cleared field; a picked place comes back. */
	@Test
	public void picksAPlaceForTheHomePage() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.location_rl);
		// next returns the intent MainActivity started for the click, and that same intent is
		// reused below as the request the returned result answers.
		Intent pick = next(main);
		LocationActivity screen = start(LocationActivity.class, pick);
		ListView list = (ListView) screen.findViewById(R.id.mylocation_listview);
		EditText keyword = (EditText) screen.findViewById(R.id.location_ed);
		// With an empty keyword, the list holds the signed-in user's two saved addresses in this
		// order.
		waitFor(() -> names(list).equals(Arrays.asList("望京SOHO", "国贸商城")));
		keyword.setText("王府井");
		waitFor(() -> names(list).equals(Arrays.asList("王府井百货大楼")));
		keyword.setText("西城区");
		waitFor(() -> names(list).equals(Arrays.asList("西单大悦城")));
		keyword.setText("上海");
		// A keyword with no match must leave zero rows, not the previous search's results.
		waitFor(() -> list.getAdapter().getCount() == 0);
		keyword.setText("");
		// Clearing the field brings back the two saved addresses rather than leaving an empty
		// list.
		waitFor(() -> list.getAdapter().getCount() == 2);
		keyword.setText("三里屯");
		waitFor(() -> names(list).equals(Arrays.asList("三里屯太古里")));
		// tap performs the item click on row 0, which sets RESULT_OK and puts the chosen Location
		// on the picker.
		MyCarActivityTest.tap(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Hands the picker's result intent to MainActivity by hand; only after that does the home
		// page show the picked name.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("三里屯太古里", text(main, R.id.address_tv));

		// Started with a null intent, the picker belongs to no caller, and tapping the
		// current-place row makes it finish with that place in the location extra.
		LocationActivity here = start(LocationActivity.class, null);
		click(here, R.id.current_rl);
		// The current place is resolved asynchronously, so the result is read only once finish has
		// been called.
		waitFor(here::isFinishing);
		assertEquals("天安门广场", ((Location) shadowOf(here).getResultIntent().getSerializableExtra("location")).name);
	}

	/** A user without saved addresses searches, then clears the field: the search rows go and the empty view shows. */
	@Test
	public void clearedSearchLeavesNoRows() throws Exception {
		// Sets the current user directly instead of calling signIn, so user_id alone decides whose
		// saved addresses come back.
		App.mCarUser = new CarUser();
		App.mCarUser.user_id = 2L; // the stand-in's 李娜 has no saved addresses
		LocationActivity screen = start(LocationActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.mylocation_listview);
		EditText keyword = (EditText) screen.findViewById(R.id.location_ed);
		waitFor(() -> "暂无地址".equals(text(screen, R.id.empty1_view)));
		keyword.setText("王府井");
		waitFor(() -> names(list).equals(Arrays.asList("王府井百货大楼")));
		keyword.setText("");
		// Clearing the field here leaves zero rows, because this user has no saved addresses to
		// restore, and the empty view stays visible.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty1_view).getVisibility());
	}

	/**
	 * Casts every adapter row to Location and returns the names in adapter order; an empty adapter
	 * gives an empty list, so the tests can compare whole result sets with equals.
	 */
	static List<String> names(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Location) list.getAdapter().getItem(i)).name;
		return Arrays.asList(names);
	}
}
