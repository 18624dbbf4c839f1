/*
 * Checks four helpers on a live SetActivity. The view l is drawn into a 300×60 bitmap, then judged
 * by counting dark pixels per level and sampling one pixel for the pressed colour. PopHud's
 * success popup is timed against the main looper, and PopUtil's popup is checked for attaching and
 * detaching its view. FontManager is fed a font packed into a temporary APK that is put ahead of
 * the application's own asset packages.
 */
package com.bellebex.yacapp.utils;

import android.app.Activity;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.yacapp.AppTestCase;
import com.bellebex.yacapp.R;
import com.bellebex.yacapp.activities.SetActivity;
import com.pgyersdk.e.l;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsAndHelpersTest extends AppTestCase {

	/** The arrow button draws one arc per level (0 to 3) and its pressed colour; a(level) redraws. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void arrowButtonLevelsAndPressedColour() {
		Activity screen = start(SetActivity.class, null);
		l button = new l(screen);
		int[] arcs = new int[4];
		for (int level = 0; level <= 3; level++) {
			button.a(level);
			// Each level's count comes from a fresh render, so a(level) must change what the next
			// draw produces.
			arcs[level] = grayPixels(draw(button));
		}
		// Level 0 must give no dark pixel and each higher level strictly more, as in 0 < n1 < n2 <
		// n3.
		assertEquals(0, arcs[0]);
		assertTrue(arcs[0] < arcs[1] && arcs[1] < arcs[2] && arcs[2] < arcs[3]);

		// (280, 30) lies right of centre on the 300×60 render, where the fill is expected: #f2f2f2
		// unpressed and #e0e0e0 once setPressed(true).
		assertEquals(Color.parseColor("#f2f2f2"), draw(button).getPixel(280, 30));
		button.setPressed(true);
		assertEquals(Color.parseColor("#e0e0e0"), draw(button).getPixel(280, 30));
	}

	private static Bitmap draw(View view) {
		// Measuring EXACTLY at 300×60 and laying out at the same size give every render equal
		// dimensions, so counts and coordinates compare across calls.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 60);
		Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels of the grey arcs (darker than both fill colours). */
	private static int grayPixels(Bitmap bitmap) {
		int count = 0;
		// Transparent pixels are skipped. Red below 0xd0 excludes both fills (red 0xf2 and 0xe0),
		// so only darker pixels count.
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (Color.alpha(bitmap.getPixel(x, y)) > 0 && Color.red(bitmap.getPixel(x, y)) < 0xd0)
					count++;
		return count;
	}

	/** The success HUD shows its text, then hides itself and runs the callback. */
	@Test
	public void hudShowsSuccessThenCallsBack() {
		Activity screen = start(SetActivity.class, null);
		// A one-element array lets the anonymous callback set a flag the test can read, since a
		// captured local must be effectively final.
		final boolean[] called = {false};
		PopHud.getInstace(screen).success("评价成功", new PopHud.Callback() {
			@Override
			public void onCallback() {
				called[0] = true;
			}
		});
		PopupWindow hud = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hud.isShowing());
		assertEquals("评价成功", ((TextView) hud.getContentView().findViewById(R.id.hud_content)).getText().toString());
		assertFalse(called[0]);
		// Idling 1500 ms runs the HUD's delayed hide. The callback must fire only then, which the
		// assertFalse before the idle checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(hud.isShowing());
		assertTrue(called[0]);

		// the next screen's HUD is a panel of that screen's window
		Activity next = start(SetActivity.class, null);
		PopHud.getInstace(next).success("评价成功");
		hud = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The HUD's root must carry the next screen's own window token, showing getInstace(next)
		// binds to the new window rather than the earlier screen's.
		assertSame(next.getWindow().getDecorView().getWindowToken(),
				((WindowManager.LayoutParams) hud.getContentView().getRootView().getLayoutParams()).token);
	}

	/** The popup shows the given view and closes on dissmiss. */
	@Test
	public void popupShowsAndCloses() {
		Activity screen = start(SetActivity.class, null);
		TextView content = new TextView(screen);
		PopUtil.getInstance(screen).setContentView(screen, content);
		PopUtil.getInstance(screen).showAtLocation(screen.getWindow().getDecorView());
		// Attachment is checked only after the main looper idles, so any work showAtLocation posts
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content.isAttachedToWindow());
		// dissmiss must detach the content view directly, with no idle before the check.
		PopUtil.getInstance(screen).dissmiss();
		assertFalse(content.isAttachedToWindow());
	}

	/** A typeface is read from the assets once per name, then served from the cache. */
	@Test
	public void typefaceReadOnceThenCached() throws Exception {
		// A temporary APK with a single entry at assets/fonts/tiny.ttf; the test needs only a
		// non-null Typeface from it.
		File apk = File.createTempFile("fonts", ".apk");
		apk.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/fonts/tiny.ttf"));
		zip.write(new byte[] {0, 1, 0, 0});
		zip.close();
		// the build packs no assets: put a package holding the font before the app's
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		List<ApkAssets> apks = new ArrayList<ApkAssets>(Arrays.asList(assets.getApkAssets()));
		// Index 0 puts the new package ahead of the application's own when setApkAssets rebuilds
		// the list.
		apks.add(0, ApkAssets.loadFromPath(apk.getPath()));
		assets.setApkAssets(apks.toArray(new ApkAssets[0]), true);

		Typeface first = FontManager.getTypefaceByFontName(RuntimeEnvironment.getApplication(), "fonts/tiny.ttf");
		assertNotNull(first);
		apk.delete();
		// assertSame is what separates a cached instance from a second read that yields an equal
		// but new Typeface.
		assertSame(first, FontManager.getTypefaceByFontName(RuntimeEnvironment.getApplication(), "fonts/tiny.ttf"));
	}
}
