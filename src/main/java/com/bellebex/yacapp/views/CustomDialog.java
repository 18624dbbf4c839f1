/*
 * Builds a dialog with no title bar, in one of two ways. It either uses a view from the caller, or
 * builds a white vertical layout holding an optional title, message and edit box, then a row of up
 * to two equal-width buttons. The Builder setters only record values, and create() builds the
 * views when it is called, so setters called later do not change a dialog that already exists. The
 * builder keeps the edit box it last made, so getInputMessage reads from the most recently created
 * dialog.
 */
package com.bellebex.yacapp.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容、可选输入框和按钮，或整体替换为调用方的view
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveButtonText;
		private CharSequence negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private boolean cancelable = true;
		/**
		 * Whether create() adds an edit box; inputHint becomes its hint.
		 */
		private boolean inputmessageAble;
		private String inputHint;
		/**
		 * Set by create(): the edit box of the last dialog built, or null when that dialog had
		 * none.
		 */
		private EditText input_ed;
		/**
		 * When non-null, create() makes this view the whole content and ignores title, message,
		 * input and buttons.
		 */
		private View allContentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Resolves the string resource at once through the builder's context.
			this.title = context.getText(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The listener gets the dialog and dismisses it itself.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * A null listener just closes the dialog.
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Adds an edit box under the message; hint may be null.
		 */
		public Builder setInputmessageAble(boolean able, String hint) {
			this.inputmessageAble = able;
			this.inputHint = hint;
			return this;
		}

		/**
		 * The text typed into the edit box, "" when there is none.
		 */
		public String getInputMessage() {
			// Null before any create(), or when the last create() added no edit box.
			if (input_ed == null) {
				return "";
			}
			return input_ed.getText().toString();
		}

		/**
		 * The given view replaces the whole body of the dialog.
		 */
		public Builder setAllContentView(View view) {
			this.allContentView = view;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// requestWindowFeature has to run before setContentView. Android refuses window
			// features once content has been set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(cancelable);
			// With a custom view, cancelable is the only other setting that applies.
			if (allContentView != null) {
				dialog.setContentView(allContentView);
				return dialog;
			}
			// 16 dp in pixels, e.g. 32 px at density 2. It pads the whole layout and the message
			// above and below.
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundColor(Color.WHITE); // 应用是Theme.Light, 深色文字放在浅色底上
			// TextUtils.isEmpty skips the title when it is null or zero-length; the message check
			// works the same way.
			if (!TextUtils.isEmpty(title)) {
				TextView title_tv = new TextView(context);
				title_tv.setText(title);
				title_tv.setTextSize(18);
				title_tv.setGravity(Gravity.CENTER);
				layout.addView(title_tv);
			}
			if (!TextUtils.isEmpty(message)) {
				TextView message_tv = new TextView(context);
				message_tv.setText(message);
				message_tv.setPadding(0, padding, 0, padding);
				layout.addView(message_tv);
			}
			if (inputmessageAble) {
				input_ed = new EditText(context);
				input_ed.setHint(inputHint);
				layout.addView(input_ed);
			} else {
				// Cleared so that getInputMessage does not read from an earlier dialog's edit box.
				input_ed = null;
			}
			LinearLayout buttons_ll = new LinearLayout(context);
			buttons_ll.setOrientation(LinearLayout.HORIZONTAL);
			// A button is added only when its text was set. Negative goes left and positive right,
			// each with width 0 and weight 1, so they split the row equally.
			if (negativeButtonText != null) {
				Button negative_btn = new Button(context);
				negative_btn.setText(negativeButtonText);
				negative_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, the click just dismisses the dialog. A listener
						// replaces that, so it must dismiss the dialog itself if the dialog should
						// close.
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
				buttons_ll.addView(negative_btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			if (positiveButtonText != null) {
				Button positive_btn = new Button(context);
				positive_btn.setText(positiveButtonText);
				positive_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule as the negative button: a listener replaces the default
						// dismiss.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
				buttons_ll.addView(positive_btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			// The button row is added even when it holds no buttons.
			layout.addView(buttons_ll);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
