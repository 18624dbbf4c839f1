/*
 * Checks MyCarActivity in its two modes, chosen by the fromcode extra: with 4, a tapped car is
 * returned as the result, and without it the tap opens CarViolationActivity for that car. tap is
 * shared with the other activity tests for clicking a list row.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyCarActivityTest extends AppTestCase {

	/** The user's two cars; with fromcode 4 a tapped car is returned, without it a car opens its violations. */
	@Test
	public void listsAndPicksTheUsersCars() throws Exception {
		signIn();
		// With fromcode 4, a tap sets RESULT_OK with the Car in the car extra instead of starting
		// another screen.
		MyCarActivity pick = start(MyCarActivity.class, new Intent().putExtra("fromcode", 4));
		ListView list = (ListView) pick.findViewById(R.id.car_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		Car car = (Car) shadowOf(pick).getResultIntent().getSerializableExtra("car");
		assertEquals("京 A12345", car.licence.toString());

		MyCarActivity mine = start(MyCarActivity.class, null);
		ListView cars = (ListView) mine.findViewById(R.id.car_listview);
		waitFor(() -> cars.getAdapter().getCount() == 2);
		tap(cars, 1);
		Intent violations = next(mine);
		assertEquals(CarViolationActivity.class.getName(), violations.getComponent().getClassName());
		// Row 1 is the second car, and only its licence number field is compared.
		assertEquals("N88888", ((Car) violations.getSerializableExtra("car")).licence.number);
	}

	/**
	 * Builds the row's view from the adapter and passes it to performItemClick, using the position
	 * as both position and id, so the list's item listener runs as for a real tap even when the
	 * row is not laid out.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
