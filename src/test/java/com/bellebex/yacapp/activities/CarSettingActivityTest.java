/*
 * Follows a car without an engine number from CarViolationActivity, which shows its error view, to
 * CarSettingActivity, opened for a result with fromcode 1. The number saved there must come back
 * in the result's car. Handing that result to the violations screen must load three violations and
 * hide the error view.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Licence;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarSettingActivityTest extends OrderTestCase {

	/** A car without engine number shows the error view; the number added in the settings is kept and the violations shown. */
	@Test
	public void addsTheEngineNumber() throws Exception {
		signIn();
		// Only province and number are set; the missing engine number is what brings up the error
		// view.
		Car car = new Car();
		car.licence = new Licence();
		car.licence.province = "京";
		car.licence.number = "A12345";
		CarViolationActivity violations = start(CarViolationActivity.class, new Intent().putExtra("car", car));
		assertEquals(View.VISIBLE, violations.findViewById(R.id.empry_error_view).getVisibility());
		click(violations, R.id.textview3);
		ShadowActivity.IntentForResult setting = shadowOf(violations).getNextStartedActivityForResult();
		assertEquals(1, setting.intent.getIntExtra("fromcode", 0));

		// The request intent is reused to start the settings screen, so it sees the car the
		// violations screen sent.
		CarSettingActivity screen = start(CarSettingActivity.class, setting.intent);
		assertEquals("A12345", text(screen, R.id.number_ed));
		((EditText) screen.findViewById(R.id.engine_number_ed)).setText("EA888A12345");
		click(screen, R.id.save_tv);
		// Saving finishes asynchronously; the screen finishing marks the result as set.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("EA888A12345", ((Car) result.getSerializableExtra("car")).engine_number);

		// The two screens were built separately, so the result is handed back by hand with the
		// original request intent.
		shadowOf(violations).receiveResult(setting.intent, Activity.RESULT_OK, result);
		waitFor(() -> "3".equals(text(violations, R.id.violation_num_tv)));
		assertEquals(View.GONE, violations.findViewById(R.id.empry_error_view).getVisibility());
		assertEquals("大众 迈腾 2015款 1.8TSI 豪华型", text(violations, R.id.car_brand_tv));
	}
}
