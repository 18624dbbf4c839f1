package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.Location;
import com.bellebex.yacapp.icounts.App;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the buying and order tests share: the user's car, placing, the payment stand-in, dialogs. */
public abstract class OrderTestCase extends AppTestCase {

	/** The device's place, next to the 王府井 store. */
	protected static Location wangfujing() {
		Location location = new Location();
		location.name = "王府井";
		location.address = "北京市东城区王府井大街1号";
		location.latitude = 39.911;
		location.longitude = 116.408;
		return location;
	}

	/** Signs in and takes the last of the user's cars as current, as the product screens do. */
	protected void signInWithCar() throws Exception {
		signIn();
		Car[] cars = App.mGson.fromJson(get("/cars.json?car_user_id=1"), Car[].class);
		App.mCurrentCar = cars[cars.length - 1];
	}

	/** A GET on the stand-in, for state the screens themselves do not show. */
	protected String get(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + mServer.getPort() + path).openStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}

	/** Fills in the contact on the order screen a product screen opened and submits it. */
	protected void placeOrder(Intent order) throws Exception {
		PlaceOrderActivity place = start(PlaceOrderActivity.class, order);
		((EditText) place.findViewById(R.id.contact_name_edt)).setText("张伟");
		click(place, R.id.place_order_btn);
		waitFor(() -> place.isFinishing());
		nextOf(place, PlaceOrderOKActivity.class);
	}

	/** What the first row of My orders shows. */
	protected String firstOfMyOrders() throws Exception {
		MyOrderPageNewActivity page = start(MyOrderPageNewActivity.class, null);
		ListView list = (ListView) page.findViewById(R.id.order_listview);
		waitFor(() -> list.getAdapter().getCount() > 2);
		return texts(list.getAdapter().getView(1, null, list));
	}

	/** The payment the caller started: the Ping++ alias in this package, carrying the server's charge. */
	protected IntentForResult payment(Activity caller) throws Exception {
		waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals("com.bellebex.yacapp.wxapi.WXPayEntryActivity", started.intent.getComponent().getClassName());
		assertTrue(started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"object\":\"charge\""));
		return started;
	}

	/** Runs the payment stand-in the alias leads to and hands its answer back to the caller. */
	protected void payWithStandIn(Activity caller, IntentForResult started) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, 0);
		assertEquals(PaymentActivity.class.getName(), info.activityInfo.targetActivity);
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
		shadowOf(caller).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the payment by code, as a real payment channel would. */
	protected void answer(Activity caller, IntentForResult started, String payResult) {
		shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** All text of the dialog shown last. */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog shown", dialog != null && dialog.isShowing());
		return texts(dialog.getWindow().getDecorView());
	}

	/** Taps a view of the popup shown last. */
	protected static void clickInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the text view showing exactly this text. */
	protected static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				clickText(((ViewGroup) view).getChildAt(i), text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	protected static Intent nextOf(Activity activity, Class<?> cls) {
		Intent intent = next(activity);
		assertTrue("nothing started", intent != null);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
