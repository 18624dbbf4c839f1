/*
 * Builds a dialog with no title bar that shows a spinning ProgressBar and a fixed loading label
 * side by side, with 16 dp of padding. The factory returns the dialog unshown. Touches outside it
 * do not close it, but it stays cancelable, so the back key can still close it.
 */
package com.bellebex.yacapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载数据提示框
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Builds the dialog for the given activity; the caller shows it.
	 */
	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		// Left padding only, to keep the label apart from the spinner.
		textView.setPadding(padding, 0, 0, 0);
		textView.setText("正在加载...");
		layout.addView(textView);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
