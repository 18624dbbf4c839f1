/*
 * Covers the service screens outside the store flow. Beauty (fromcode 22) and insurance (fromcode
 * 13) are ordered through PlaceOrderActivity, and then the car is switched on the service screens.
 * Car choices are fed in with receiveResult, as a picked car or a finished sign-in would come
 * back, and the comments reload for the new car. One case needs a stored car without a licence,
 * which dropLastLicence makes by reaching into ApiServer's private store through reflection.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.icounts.App;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductOthersServiceActivityTest extends OrderTestCase {

	/** Beauty (22) is ordered with the keeper fee and a store the service desk assigns; insurance (13, H5 path) carries no service type. */
	@Test
	public void otherServicesAreOrdered() throws Exception {
		signInWithCar();
		ProductOthersServiceNewActivity beauty = start(ProductOthersServiceNewActivity.class,
				new Intent().putExtra("fromcode", 22).putExtra("location", wangfujing()));
		// The comment count "(4)" appears only once the screen's data has loaded, so the labels
		// are read after it.
		waitFor(() -> text(beauty, R.id.commodity_comments).contains("(4)"));
		assertEquals("汽车美容", text(beauty, R.id.commodity_service_name));
		assertEquals("管家接车(￥30.0)", text(beauty, R.id.commodity_service_type));
		click(beauty, R.id.settle_accounts_btn);
		// The keeper service type shown on the product screen must travel to the order screen as
		// the service_type extra.
		Intent order = nextOf(beauty, PlaceOrderActivity.class);
		assertEquals("keeper", order.getStringExtra("service_type"));
		PlaceOrderActivity place = start(PlaceOrderActivity.class, order);
		assertEquals("示例客服分配", text(place, R.id.place_order_supplier_name_tv));
		assertEquals("管家接车", text(place, R.id.place_order_service_type_tv));
		placeOrder(order);
		String row = firstOfMyOrders();
		// The newest order must list the keeper service fee along with the wares.
		assertTrue(row, row.contains("标准洗车 手工打蜡 管家接车服务费"));

		ProductOthersServiceActivity insurance = start(ProductOthersServiceActivity.class,
				new Intent().putExtra("fromcode", 13));
		waitFor(() -> "保险续险".equals(text(insurance, R.id.ware_name_tv)) && text(insurance, R.id.ware_price_tv).startsWith("￥"));
		click(insurance, R.id.settle_accounts_btn);
		order = nextOf(insurance, PlaceOrderActivity.class);
		// Insurance sends no service_type at all, and the order screen hides the whole service
		// type row.
		assertFalse(order.hasExtra("service_type"));
		place = start(PlaceOrderActivity.class, order);
		assertEquals(View.GONE, place.findViewById(R.id.place_order_service_type_ll).getVisibility());
		placeOrder(order);
		row = firstOfMyOrders();
		assertTrue(row, row.contains("车险续保代办"));
	}

	/** Another car reloads the comments from the preview; a car without licence, picked or the user's last one after logging in, is taken with no plate shown. */
	@Test
	public void otherCarsAreTaken() throws Exception {
		signInWithCar();
		// Same brand and model as the current car but no licence, so picking it should leave the
		// plate text empty.
		Car plateless = new Car();
		plateless.brand = App.mCurrentCar.brand;
		plateless.model_type = App.mCurrentCar.model_type;
		ProductOthersServiceActivity beauty = start(ProductOthersServiceActivity.class, new Intent().putExtra("fromcode", 22));
		waitFor(() -> "(4)".equals(text(beauty, R.id.check_comment_tv)));
		ViewGroup comments = (ViewGroup) beauty.findViewById(R.id.product_comment_hll);
		click(beauty, R.id.load_more_text);
		// Load more fills the horizontal comment strip to all 4 of beauty's comments.
		waitFor(() -> comments.getChildCount() == 4);
		click(beauty, R.id.select_car_rl);
		IntentForResult pick = shadowOf(beauty).getNextStartedActivityForResult();
		// The first car the server lists for user 1 serves as the other car.
		Car other = App.mGson.fromJson(get("/cars.json?car_user_id=1"), Car[].class)[0];
		shadowOf(beauty).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("car", other));
		// Waiting for any change before checking the exact count keeps the old list of 4 from
		// passing while the reload is still running.
		waitFor(() -> comments.getChildCount() != 4);
		assertEquals(1, comments.getChildCount());

		click(beauty, R.id.select_car_rl);
		pick = shadowOf(beauty).getNextStartedActivityForResult();
		shadowOf(beauty).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("car", plateless));
		// A car with no licence shows an empty plate, not a null text.
		assertEquals("", text(beauty, R.id.select_car_tv));

		// With no user and no car, choosing a car must first send the user to VerifyActivity.
		App.mCarUser = null;
		App.mCurrentCar = null;
		ProductOthersServiceNewActivity check = start(ProductOthersServiceNewActivity.class, new Intent().putExtra("fromcode", 24));
		click(check, R.id.commodity_choose_car_rl);
		IntentForResult verify = shadowOf(check).getNextStartedActivityForResult();
		assertEquals(VerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
		// The licence is dropped before signing in, so the last car the sign-in picks up has no
		// plate.
		dropLastLicence();
		signIn();
		// The result carries no data, so the screen has to take the signed-in user's last car on
		// its own.
		shadowOf(check).receiveResult(verify.intent, Activity.RESULT_OK, null);
		// The pick-a-car prompt hides once a car has been taken.
		waitFor(() -> check.findViewById(R.id.pick_car_tishi_rl).getVisibility() == View.GONE);
		assertEquals("", text(check, R.id.commodity_car));
	}

	/** Takes the licence off the user's last stored car (京N88888) in the stand-in, a state its API does not make. */
	@SuppressWarnings("unchecked")
	private void dropLastLicence() throws Exception {
		// mStore is a private field of ApiServer, and its object keeps the cars as a private list
		// of JsonObject in mCars.
		Field field = ApiServer.class.getDeclaredField("mStore");
		field.setAccessible(true);
		Object store = field.get(mServer);
		field = store.getClass().getDeclaredField("mCars");
		field.setAccessible(true);
		List<JsonObject> cars = (List<JsonObject>) field.get(store);
		for (JsonObject car : cars) {
			// Only the car with id 102 loses its licence; every other car keeps its own.
			if (car.get("id").getAsLong() == 102)
				car.remove("licence");
		}
	}
}
