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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarSettingActivityTest extends OrderTestCase {

	/** J13: from the violations the plate is changed; the stand-in keeps it and the violations are queried again. */
	@Test
	public void changesThePlate() throws Exception {
		signIn();
		Car car = new Car();
		car.licence = new Licence();
		car.licence.province = "京";
		car.licence.number = "A12345";
		car.engine_number = "EA888A12345";
		CarViolationActivity violations = start(CarViolationActivity.class, new Intent().putExtra("car", car));
		waitFor(() -> "3".equals(text(violations, R.id.violation_num_tv)));
		click(violations, R.id.textview3);
		ShadowActivity.IntentForResult setting = shadowOf(violations).getNextStartedActivityForResult();
		assertEquals(1, setting.intent.getIntExtra("fromcode", 0));

		CarSettingActivity screen = start(CarSettingActivity.class, setting.intent);
		assertEquals("A12345", text(screen, R.id.number_ed));
		((EditText) screen.findViewById(R.id.number_ed)).setText("A54321");
		click(screen, R.id.save_tv);
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("京 A54321", ((Car) result.getSerializableExtra("car")).licence.toString());
		assertTrue(get("/cars.json?car_user_id=1").contains("A54321"));

		shadowOf(violations).receiveResult(setting.intent, Activity.RESULT_OK, result);
		waitFor(() -> violations.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
	}
}
