/*
 * Wraps a Toast whose view is a centred white label on a caller-chosen background colour, shown in
 * the middle of the screen.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带背景色的提示
 */
public class MyToast {

	private Toast mToast;

	private MyToast(Toast toast) {
		mToast = toast;
	}

	/**
	 * colorRes is the background colour; durationMs up to 2000 shows short, longer shows long.
	 */
	public static MyToast makeText(Context context, int colorRes, CharSequence text, long durationMs) {
		// Toast has only two lengths: 2000 ms or less becomes LENGTH_SHORT, and 3000 ms becomes
		// LENGTH_LONG.
		int duration = durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		TextView textView = new TextView(context);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(2 * padding, padding, 2 * padding, padding);
		// colorRes is a colour resource id, resolved through the context's resources.
		textView.setBackgroundColor(context.getResources().getColor(colorRes));
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		// setView replaces the standard toast layout, so only this label shows the text.
		toast.setView(textView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return new MyToast(toast);
	}

	public void show() {
		mToast.show();
	}
}
