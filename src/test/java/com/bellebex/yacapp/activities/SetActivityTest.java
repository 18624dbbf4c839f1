package com.bellebex.yacapp.activities;

import android.content.Intent;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.utils.Utils2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SetActivityTest extends AppTestCase {

	/** J15: the version is the latest, agreement and about open, logout signs out so my cars asks for sign-in. */
	@Test
	public void checksVersionAndLogsOut() throws Exception {
		signIn();
		SetActivity screen = start(SetActivity.class, null);
		click(screen, R.id.check_version_rl);
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		click(screen, R.id.protocol_rl);
		assertEquals(MyAgreementActivity.class.getName(), next(screen).getComponent().getClassName());
		click(screen, R.id.about_rl);
		Intent about = next(screen);
		assertEquals("V5.3.0", text(start(AboutUsActitity.class, about), R.id.version_name));

		click(screen, R.id.logout_rl);
		assertFalse(Utils2.isLogin());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", 0).contains("CarUserSP"));
		assertTrue(screen.isFinishing());
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.my_cars_tv);
		assertEquals(VerifyActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
