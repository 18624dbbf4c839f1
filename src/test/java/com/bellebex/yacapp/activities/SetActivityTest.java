/*
 * Walks through the settings screen. The version is checked twice: first with no update, then
 * after the server is set to offer a forced newer version. The agreement and about screens are
 * opened, and then the user logs out. Logout is checked three ways: isLogin, the saved user gone
 * from yacapp_sp, and MainActivity's my cars sending the user to sign in.
 */
package com.bellebex.yacapp.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.utils.Utils2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetActivityTest extends AppTestCase {

	/** The version is the latest, a newer one is offered, agreement and about open, logout signs out so my cars asks for sign-in. */
	@Test
	public void checksVersionAndLogsOut() throws Exception {
		signIn();
		SetActivity screen = start(SetActivity.class, null);
		click(screen, R.id.check_version_rl);
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// a newer version is offered for download; a forced one can only be taken
		mServer.setLatestVersion("5.4.0", true);
		click(screen, R.id.check_version_rl);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		View content = update.getWindow().getDecorView();
		assertNotNull(findText(content, "V5.4.0\n1. 新增次卡购买\n2. 订单详情支持增项确认\n3. 修复已知问题"));
		// A forced update has no cancel button and no way to dismiss the dialog, so only 确定 leads
		// on.
		assertNull(findText(content, "取消"));
		assertFalse(shadowOf(update).isCancelable());
		findText(content, "确定").performClick();
		// Confirming opens the offered apk's link with ACTION_VIEW.
		Intent download = next(screen);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.example/yacapp/yacapp-5.4.0.apk", download.getDataString());

		click(screen, R.id.protocol_rl);
		assertEquals(MyAgreementActivity.class.getName(), next(screen).getComponent().getClassName());
		click(screen, R.id.about_rl);
		Intent about = next(screen);
		// About shows the app's own version, V5.3.0, below the 5.4.0 on offer.
		assertEquals("V5.3.0", text(start(AboutUsActitity.class, about), R.id.version_name));

		click(screen, R.id.logout_rl);
		assertFalse(Utils2.isLogin());
		// The CarUserSP key must be removed from the preferences, not just emptied.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE).contains("CarUserSP"));
		assertTrue(screen.isFinishing());
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.my_cars_tv);
		assertEquals(VerifyActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
