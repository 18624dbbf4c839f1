// Stand-in for the SwipeBackLayout library's layout: a plain FrameLayout that only keeps the gesture flag (no swipe handling).
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	private boolean mEnable = true;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}
}
