/*
 * Display-only row of five small star images. setCount lights the first count stars and dims the
 * rest. The class keeps no count of its own and does not listen for clicks.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 只显示的评分星星：5颗中亮count颗
 */
public class RatingGridViewNew extends LinearLayout {

	private static final int STAR_COUNT = 5;

	private ImageView[] mStars = new ImageView[STAR_COUNT];

	public RatingGridViewNew(Context context) {
		super(context);
		initStars(context);
	}

	public RatingGridViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStars(context);
	}

	private void initStars(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STAR_COUNT; i++) {
			mStars[i] = new ImageView(context);
			addView(mStars[i]);
		}
		setCount(0);
	}

	public void setCount(int count) {
		for (int i = 0; i < STAR_COUNT; i++) {
			// Count 3 lights stars 0..2; any count over 5 lights all five.
			mStars[i].setImageResource(i < count ? android.R.drawable.star_on
					: android.R.drawable.star_off);
		}
	}
}
