/*
 * Shows one banner page at a time: the adapter builds a single child view for adapter position
 * mCurrent. Dragging more than a quarter of the width moves one adapter position forward or back.
 * Positions are passed to the adapter without wrapping, while the optional CircleFlowIndicator
 * gets mCurrent modulo the real count given to setCount. Every page change goes through
 * setSelection, which rebuilds the child, updates the indicator and calls the
 * OnItemSelectedListener. Once a drag moves sideways past the touch slop, the view takes it from
 * both child and parent, so taps still reach the page.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 轮播图：一次显示adapter中的一页，左右滑动切换。
 * Positions are the adapter's own (they may run far past the real count); setCount gives the real
 * number of banners, which the indicator shows as dots.
 */
public class MyViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	/**
	 * The adapter position shown now; it is not limited to the real count.
	 */
	private int mCurrent;
	/**
	 * The real banner count. While it is 0, the indicator is left unchanged.
	 */
	private int mCount;
	private CircleFlowIndicator mIndicator;
	private int mTouchSlop;
	/**
	 * X of the last ACTION_DOWN, shared by the intercept and touch handlers.
	 */
	private float mDownX;

	public MyViewFlow(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MyViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 实际图片数
	 */
	public void setCount(int count) {
		// The count is kept even without an indicator, so setFlowIndicator can pass it on later.
		mCount = count;
		if (mIndicator != null) {
			mIndicator.setCount(count);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		// Drops the old page first, so the new adapter gets no convertView built by the previous
		// one.
		removeAllViewsInLayout();
		setSelection(initialPosition);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator must be non-null; it gets the dot count and current dot at once.
		mIndicator.setCount(mCount);
		updateIndicator();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(0);
	}

	/**
	 * Shows the page at position and reports it to the OnItemSelectedListener.
	 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null) {
			return;
		}
		mCurrent = position;
		// The outgoing page view is offered to the adapter as its convertView for reuse.
		View old = getChildAt(0);
		removeAllViewsInLayout();
		View child = mAdapter.getView(position, old, this);
		addViewInLayout(child, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		updateIndicator();
		if (getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, child, position, mAdapter.getItemId(position));
		}
	}

	private void updateIndicator() {
		if (mIndicator != null && mCount > 0) {
			// E.g. with 3 banners, mCurrent 7 lights dot 1.
			mIndicator.setCurrent(mCurrent % mCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View child = getChildAt(0);
		if (child != null) {
			// 高度未定时按图片高度
			int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The child always takes the full width; its height is exact only when this view's
			// height is exact.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				// Without an exact height, this view takes the child's natural height.
				height = child.getMeasuredHeight();
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		if (child != null) {
			// The single child fills the whole view.
			child.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动交给自己处理，点击仍给图片
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// Stops the parent from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				// From here on the gesture goes to onTouchEvent. A tap never moves past the slop,
				// so it stays with the page.
				return true;
			}
			break;
		}
		// Down events and small moves are not intercepted, so the page's click handling still gets
		// them.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// getWidth() / 4 is an int. At width 400, dx -120 shows mCurrent + 1, dx +120 shows
			// mCurrent - 1, and dx -80 leaves the page as it is.
			if (dx < -getWidth() / 4) {
				setSelection(mCurrent + 1);
			} else if (dx > getWidth() / 4) {
				setSelection(mCurrent - 1);
			}
			break;
		}
		// Always consumes, so the gesture's later events keep arriving here.
		return true;
	}
}
