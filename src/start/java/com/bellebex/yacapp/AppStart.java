/*
 * Runs the app's launch path as a single JUnit test. It starts ApiServer on port 8090, loads the
 * saved preferences, and launches WelcomeActivity from a launcher intent. It then advances the
 * main looper 2 seconds and builds whichever activity WelcomeActivity started. After about 3
 * seconds of real time and looper time, it prints that screen's class name and visible texts and
 * renders its decor view to a 480x800 PNG. The finally block saves the preferences and stops the
 * server even when a step throws.
 */
package com.bellebex.yacapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.yacapp.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Robolectric is the host. Runs the API stand-in on loopback, sends the launcher intent to
 * WelcomeActivity, lets its 2 s pass, starts the screen it asks for, prints that screen's name and texts and
 * writes target/start/screen.png. The app's preferences are kept in target/start between runs, as a device
 * keeps an app's data. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Relative to the working directory; it holds both the picture and the saved preferences.
	 */
	private static final File DIR = new File("target/start");

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(8090);
		// Only this one preference file is restored before launch and saved afterwards.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("yacapp_sp", Context.MODE_PRIVATE);
		restore(sp);
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
			// Runs anything WelcomeActivity posted with a delay of up to 2 s. If it started no
			// activity, next is null and the next line throws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(welcome).getNextStartedActivity();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(cls, next).setup().get();
			// the screen's requests are answered on other threads and handed to the main looper
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("Screen: " + cls.getSimpleName());
			printTexts(screen.getWindow().getDecorView());
			View root = screen.getWindow().getDecorView();
			// Fixed at 480x800 px, so the layout matches the bitmap it is drawn into.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			DIR.mkdirs();
			try (OutputStream out = new FileOutputStream(new File(DIR, "screen.png"))) {
				// PNG is lossless, so the quality value has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + new File(DIR, "screen.png").getAbsolutePath());
		} finally {
			save(sp);
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Depth-first, so texts print in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	/** Ints, longs and strings of "yacapp_sp", kept between runs. */
	private static void restore(SharedPreferences sp) throws Exception {
		File file = new File(DIR, "yacapp_sp.properties");
		if (!file.exists())
			return;
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		SharedPreferences.Editor editor = sp.edit();
		for (String key : p.stringPropertyNames()) {
			String v = p.getProperty(key);
			// Each value carries a two-character type prefix from save: "i:5" becomes int 5, "l:"
			// a long, and anything else a string with its first two characters removed.
			if (v.startsWith("i:"))
				editor.putInt(key, Integer.parseInt(v.substring(2)));
			else if (v.startsWith("l:"))
				editor.putLong(key, Long.parseLong(v.substring(2)));
			else
				editor.putString(key, v.substring(2));
		}
		// commit writes at once, so the values are in place before any activity starts.
		editor.commit();
	}

	private static void save(SharedPreferences sp) throws Exception {
		Properties p = new Properties();
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			Object v = e.getValue();
			// Booleans, floats and string sets get "s:" and come back as strings holding their
			// text form.
			p.setProperty(e.getKey(), (v instanceof Integer ? "i:" : v instanceof Long ? "l:" : "s:") + v);
		}
		DIR.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(DIR, "yacapp_sp.properties"))) {
			p.store(out, "yacapp_sp");
		}
	}
}
