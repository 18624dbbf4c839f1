/*
 * Exercises the add-car path from my cars. MyCarActivity starts PickCarActivity for a result.
 * There a brand, a model and a plate are chosen and saved. The result is then handed back to
 * MyCarActivity, which keeps it in its static newCar and lists a third car. A second test sorts
 * hand-built brands with PinyinComparator and checks that brands sharing the same non-letter
 * first_letter mark stay in the order they were added.
 */
package com.bellebex.yacapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.domain.Car;
import com.bellebex.yacapp.domain.CarBrand;
import com.bellebex.yacapp.utils.PinyinComparator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PickCarActivityTest extends AppTestCase {

	/** From my cars a car is added (brand sorted by first letter, model, plate, no engine number); it is kept in newCar and listed. */
	@Test
	public void addsACar() throws Exception {
		signIn();
		MyCarActivity cars = start(MyCarActivity.class, new Intent().putExtra("fromcode", 4));
		ListView carList = (ListView) cars.findViewById(R.id.car_listview);
		// The signed-in user starts with two cars, so a count of three later shows the added one.
		waitFor(() -> carList.getAdapter().getCount() == 2);
		click(cars, R.id.add_car_btn);
		ShadowActivity.IntentForResult add = shadowOf(cars).getNextStartedActivityForResult();
		// The result is handed back further down under this same intent, so its request code must
		// be the one MyCarActivity uses for adding.
		assertEquals(3, add.requestCode);

		PickCarActivity screen = start(PickCarActivity.class, add.intent);
		ListView brands = (ListView) screen.findViewById(R.id.brand_listview);
		// Ten brands are served, and after sorting by first letter 奥迪 comes first and 现代 last.
		waitFor(() -> brands.getAdapter().getCount() == 10);
		assertEquals("奥迪", ((CarBrand) brands.getAdapter().getItem(0)).name);
		assertEquals("现代", ((CarBrand) brands.getAdapter().getItem(9)).name);
		// Saving before any brand is picked is refused with a toast, and the screen stays open.
		click(screen, R.id.save_tv);
		assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());

		// Row 5 of the sorted list is 大众. Tapping it fills brand_tv and loads that brand's models
		// into model_listview.
		MyCarActivityTest.tap(brands, 5);
		assertEquals("大众", text(screen, R.id.brand_tv));
		ListView models = (ListView) screen.findViewById(R.id.model_listview);
		assertEquals("速腾 2015款 1.6L 自动舒适型", models.getAdapter().getItem(1));
		MyCarActivityTest.tap(models, 1);
		// Once a model is picked, brand_tv shows the brand and the model joined by a space.
		assertEquals("大众 速腾 2015款 1.6L 自动舒适型", text(screen, R.id.brand_tv));
		((EditText) screen.findViewById(R.id.province_ed)).setText("京");
		((EditText) screen.findViewById(R.id.number_ed)).setText("B54321");
		click(screen, R.id.save_tv);
		// Saving finishes the screen only after its work completes, so the test waits before
		// reading the result code.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Feeds PickCarActivity's result intent to MyCarActivity as a RESULT_OK answer to the add
		// request.
		shadowOf(cars).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// The licence prints as province and number joined by a space.
		assertEquals("京 B54321", MyCarActivity.newCar.licence.toString());
		assertEquals("大众", MyCarActivity.newCar.brand);
		// What is kept for the model is its Long id, not the text shown in the list.
		assertEquals(Long.valueOf(3102), MyCarActivity.newCar.model_type);
		waitFor(() -> carList.getAdapter().getCount() == 3);
		// The new car is appended, so it sits at index 2 after the two existing cars.
		assertEquals("B54321", ((Car) carList.getAdapter().getItem(2)).licence.number);
	}

	/** Brands under the same mark "#" or "@" keep their served order when the list is sorted. */
	@Test
	public void sameMarkBrandsKeepTheirOrder() {
		// With "#", 奥迪 ("A") sorts first and the two others land at 1 and 2. With "@" they land at
		// 0 and 1.
		for (String mark : new String[] {"#", "@"}) {
			List<CarBrand> brands = new ArrayList<CarBrand>();
			for (String name : new String[] {"其他一", "其他二", "奥迪"}) {
				CarBrand brand = new CarBrand();
				brand.name = name;
				// Only 奥迪 gets a letter. Both 其他 brands share the mark, so they compare equal, and
				// the stable Collections.sort must leave 其他一 ahead of 其他二.
				brand.first_letter = name.equals("奥迪") ? "A" : mark;
				brands.add(brand);
			}
			Collections.sort(brands, new PinyinComparator());
			assertEquals(mark, "其他一", brands.get(mark.equals("#") ? 1 : 0).name);
			assertEquals(mark, "其他二", brands.get(mark.equals("#") ? 2 : 1).name);
		}
	}
}
