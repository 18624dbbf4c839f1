/*
 * Base for Robolectric tests. Each test gets a fresh ApiServer, and the app's "api_root"
 * preference points at it on loopback. The static user and car on App are cleared, and the server
 * stops after the test. Subclasses build activities with start and sign in with signIn. They use
 * waitFor or settle to run the main looper while replies arrive.
 */
package com.bellebex.yacapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bellebex.yacapp.domain.CarUser;
import com.bellebex.yacapp.icounts.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh API stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ApiServer mServer;

	@Before
	public void startServer() {
		// Port 0 lets the system choose a free port, which getPort reads back for the address
		// below.
		mServer = ApiServer.start(0);
		// commit writes synchronously, unlike apply, so the address is stored before any activity
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).edit()
				.putString("api_root", "http://127.0.0.1:" + mServer.getPort()).commit();
		// Static fields outlive a single test, so without this one test's sign-in or car would
		// carry into the next.
		App.mCarUser = null;
		App.mCurrentCar = null;
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Signs in the stand-in's user as VerifyActivity keeps it. */
	protected void signIn() {
		CarUser user = new CarUser();
		user.user_id = 1L;
		user.phone = "13800138000";
		App.mCarUser = user;
		RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).edit()
				.putString("CarUserSP", App.mGson.toJson(user)).commit();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the main looper run until the condition holds (replies arrive from other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds of 50 ms, about five seconds; the check after the loop fails the test
		// with a message.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Lets replies arrive for a while. */
	protected void settle() throws Exception {
		// A fixed wait of about 500 ms with no condition, running the main looper after each
		// sleep.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
