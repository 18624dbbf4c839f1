package com.bellebex.yacapp.receiver;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.activities.MyOrderDetailsNewActivity;
import com.bellebex.yacapp.activities.SetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static com.bellebex.yacapp.ViewFinder.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class GetuiReceiverTest extends AppTestCase {

	public static final String ORDER_PUSH = "{\"message\":\"您的订单已确认\",\"time\":%d,\"type\":201,\"order_id\":\"1001\",\"silence\":false}";

	/** The task the system reports on top: another app's, or one of ours. */
	public static void setFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".TopActivity");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Delivers a payload as the push service does: an explicit broadcast to the manifest's GetuiReceiver.
	 * Robolectric routes no explicit broadcast to a manifest receiver without an intent filter, so the
	 * declared receiver gets it as the system hands it over.
	 */
	public static void push(String json) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GetuiReceiver.class);
		intent.putExtra("action", 10001);
		intent.putExtra("payload", json.getBytes("UTF-8"));
		ActivityInfo declared = app.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
		((BroadcastReceiver) Class.forName(declared.name).newInstance()).onReceive(app, intent);
	}

	/** An order push while the app is in the background posts a notification that opens the order. */
	@Test
	public void orderPushInBackgroundNotifies() throws Exception {
		setFront("com.android.launcher");
		push(String.format(ORDER_PUSH, System.currentTimeMillis()));
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyOrderDetailsNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1001L, open.getLongExtra("order_id", 0));
	}

	/** The same push with a screen in front shows the dialog; its button opens the order. */
	@Test
	public void orderPushInFrontShowsDialog() throws Exception {
		SetActivity screen = start(SetActivity.class, null);
		setFront(screen.getPackageName());
		push(String.format(ORDER_PUSH, System.currentTimeMillis()));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.getWindow().getDecorView();
		assertNotNull(findText(content, "您的订单已确认"));
		findText(content, "立即查看").performClick();
		Intent open = next(screen);
		assertEquals(MyOrderDetailsNewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1001L, open.getLongExtra("order_id", 0));
		assertEquals(0, shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
