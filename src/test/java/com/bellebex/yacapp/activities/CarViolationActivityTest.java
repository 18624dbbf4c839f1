package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Licence;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CarViolationActivityTest extends AppTestCase {

	/** J14: a car from my cars shows its violations with count, fine and points; a car without engine number the error view. */
	@Test
	public void listsViolations() throws Exception {
		signIn();
		CarViolationActivity screen = start(CarViolationActivity.class, firstCar());
		waitFor(() -> "3".equals(text(screen, R.id.violation_num_tv)));
		assertEquals("500.0", text(screen, R.id.pay_fine_tv));
		assertEquals("5", text(screen, R.id.grade_num_tv));
		assertEquals("京 A12345", text(screen, R.id.car_licence_tv));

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
