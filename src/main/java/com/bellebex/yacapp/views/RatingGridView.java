/*
 * A horizontal row of five clickable star images: tapping star n sets the selection to n, lighting
 * stars 1..n and dimming the rest. Clicks do nothing while the view is disabled, but
 * setSelectCount still works from code. getSelectCount returns the last value set, which is 0 when
 * unrated.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 可点选的评分星星（5颗），点第n颗即选中n颗；禁用后点击无效
 */
public class RatingGridView extends LinearLayout {

	private static final int STAR_COUNT = 5;

	private ImageView[] mStars = new ImageView[STAR_COUNT];
	private int mSelectCount = 0; // 0 表示未评分

	public RatingGridView(Context context) {
		super(context);
		initStars(context);
	}

	public RatingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStars(context);
	}

	private void initStars(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STAR_COUNT; i++) {
			// Each listener holds its own 1-based count, so tapping the third star sets 3.
			final int count = i + 1;
			mStars[i] = new ImageView(context);
			mStars[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEnabled()) {
						setSelectCount(count);
					}
				}
			});
			addView(mStars[i]);
		}
		// Starts with every star dimmed.
		setSelectCount(0);
	}

	public int getSelectCount() {
		return mSelectCount;
	}

	public void setSelectCount(int count) {
		mSelectCount = count;
		// Above 5 all stars light and below 1 none do, but mSelectCount keeps the raw value.
		for (int i = 0; i < STAR_COUNT; i++) {
			mStars[i].setImageResource(i < count ? android.R.drawable.star_big_on
					: android.R.drawable.star_big_off);
		}
	}
}
