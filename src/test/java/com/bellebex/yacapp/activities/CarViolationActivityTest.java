package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Licence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarViolationActivityTest extends AppTestCase {

	/** A car from my cars shows its violations with count, fine and points, and none once set to a car without any; a car without engine number the error view. */
	@Test
	public void listsViolations() throws Exception {
		signIn();
		CarViolationActivity screen = start(CarViolationActivity.class, firstCar());
		waitFor(() -> "3".equals(text(screen, R.id.violation_num_tv)));
		assertEquals("500.0", text(screen, R.id.pay_fine_tv));
		assertEquals("5", text(screen, R.id.grade_num_tv));
		assertEquals("京 A12345", text(screen, R.id.car_licence_tv));
		// set to a car without violations, the rows and totals go
		Car clean = new Car();
		clean.licence = new Licence();
		clean.licence.province = "京";
		clean.licence.number = "N88888";
		clean.engine_number = "1ZR8888";
		click(screen, R.id.textview3);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("car", clean));
		waitFor(() -> "0".equals(text(screen, R.id.violation_num_tv)));
		assertEquals("0.0", text(screen, R.id.pay_fine_tv));
		ListView rows = (ListView) screen.findViewById(R.id.violation_listview);
		assertEquals(0, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());

		Car car = new Car();
		car.licence = new Licence();
		car.licence.province = "京";
		car.licence.number = "B54321";
		car.brand = "大众";
		CarViolationActivity error = start(CarViolationActivity.class, new Intent().putExtra("car", car));
		assertEquals(View.VISIBLE, error.findViewById(R.id.empry_error_view).getVisibility());
	}

	/** The intent my cars sends for its first car (the stand-in's 京 A12345). */
	private Intent firstCar() throws Exception {
		MyCarActivity cars = start(MyCarActivity.class, null);
		ListView list = (ListView) cars.findViewById(R.id.car_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		MyCarActivityTest.tap(list, 0);
		return next(cars);
	}
}
