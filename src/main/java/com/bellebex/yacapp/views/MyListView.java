/*
 * Makes a ListView as tall as all its rows by measuring its height with AT_MOST Integer.MAX_VALUE
 * >> 2. That is the largest size a MeasureSpec can hold, which lets it sit inside a scrolling
 * parent.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在滚动视图中的ListView，高度展开显示全部项
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
