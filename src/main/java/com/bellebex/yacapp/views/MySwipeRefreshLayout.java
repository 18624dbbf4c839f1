/*
 * Pull-to-refresh container that lets go of a gesture once it turns sideways. On ACTION_DOWN it
 * records the start point. On each move it declines to intercept once horizontal travel beats both
 * the touch slop and the vertical travel, so the child keeps horizontal swipes.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新，横向滑动（banner）时不拦截
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private int mTouchSlop;
	private float mStartX;
	private float mStartY;

	public MySwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = ev.getX();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mStartX);
			float dy = Math.abs(ev.getY() - mStartY);
			// E.g. slop 16: dx 30 with dy 10 returns false, while dx 30 with dy 40 falls through
			// to the normal check.
			if (dx > mTouchSlop && dx > dy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
