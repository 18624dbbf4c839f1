/*
 * Draws a row of small dots, one per page: the dot at index mCurrent is solid white and the others
 * half-transparent white. setCount changes how many dots there are and asks for a new measure,
 * while setCurrent only repaints. Each dot gets a slot four radii wide, so the dots sit one
 * diameter apart and the row is centred in the view.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：count个圆点，当前页为实心白点
 */
public class CircleFlowIndicator extends View {

	private int mCount;
	private int mCurrent;
	private float mRadius;
	private Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		super(context);
		init(context);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The radius is 3 dp. At density 2 that is 6 px, which gives each dot a 24 px slot.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintActive.setColor(Color.WHITE);
		mPaintInactive.setColor(0x88FFFFFF);
	}

	void setCount(int count) {
		mCount = count;
		requestLayout();
		invalidate();
	}

	/**
	 * current is the real page, 0 .. count-1.
	 */
	void setCurrent(int current) {
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Four radii per dot plus padding: 5 dots at 6 px need 120 px. resolveSize lets an exact
		// or at-most parent size override this.
		int width = (int) (mCount * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 圆点居中排列，间距为一个直径
		float left = (getWidth() - mCount * 4 * mRadius) / 2 + 2 * mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			// A current index outside 0..count-1 matches no dot, so every dot is drawn inactive.
			canvas.drawCircle(left + i * 4 * mRadius, cy, mRadius, i == mCurrent ? mPaintActive : mPaintInactive);
		}
	}
}
