/*
 * Runs the verify screen under Robolectric. A login tap with no phone number must be refused with
 * a toast. A tap with both phone and code filled must finish the screen with RESULT_OK and leave
 * the user signed in, stored in the yacapp_sp preferences, and announced by broadcast.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.icounts.App;
import com.bellebex.yacapp.icounts.BaseActivity;
import com.bellebex.yacapp.utils.Utils2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyActivityTest extends AppTestCase {

	/** An empty phone is refused; the stand-in's user signs in, is kept, and the login broadcast goes out. */
	@Test
	public void signsInTheUser() throws Exception {
		VerifyActivity screen = start(VerifyActivity.class, null);
		click(screen, R.id.login_btn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// The refused tap must leave the screen open, so the second attempt below runs on the same
		// activity.
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.phone_ed)).setText("13800138000");
		((EditText) screen.findViewById(R.id.code_ed)).setText("1234");
		click(screen, R.id.login_btn);
		// The screen is not expected to finish on the tap itself, so the checks below run only
		// once isFinishing turns true.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(Utils2.isLogin());
		assertEquals(Long.valueOf(1), App.mCarUser.user_id);
		// The stored user is checked only for holding the phone number, so any serialized form
		// that contains it passes.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE)
				.getString("CarUserSP", "").contains("13800138000"));
		// sent is ORed over every broadcast the application shadow recorded, so the login action
		// may appear anywhere among them.
		boolean sent = false;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent |= BaseActivity.LOGIN_ACTION.equals(intent.getAction());
		assertTrue(sent);
	}
}
