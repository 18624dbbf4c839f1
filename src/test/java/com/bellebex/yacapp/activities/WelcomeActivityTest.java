/*
 * Runs the welcome screen twice in one test. The first run leads to the product tour, whose start
 * button opens MainActivity. The second run goes straight to MainActivity.
 */
package com.bellebex.yacapp.activities;

import android.content.Intent;
import android.os.Looper;

import com.bellebex.yacapp.AppTestCase;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestCase {

	/** The tour on the first run of a version, then the main screen; later runs go straight to it. */
	@Test
	public void showsTourOnceThenMain() {
		WelcomeActivity first = start(WelcomeActivity.class, null);
		// Two seconds of main-looper time let the welcome screen's navigation run before next()
		// reads the intent it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent tour = next(first);
		assertEquals(ProductTourActivity.class.getName(), tour.getComponent().getClassName());
		ProductTourActivity tourActivity = start(ProductTourActivity.class, tour);
		click(tourActivity, com.bellebex.yacapp.R.id.start_btn);
		assertEquals(MainActivity.class.getName(), next(tourActivity).getComponent().getClassName());

		// This run relies on the first run earlier in the same test, so the two halves must stay
		// in this order.
		WelcomeActivity second = start(WelcomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), next(second).getComponent().getClassName());
	}
}
