/*
 * Combines a full-size ViewPager and a dot indicator, anchored at bottom center, in one
 * FrameLayout. The pager's adapter reads mViews through the field, so replacing the list changes
 * what it serves. Each page change moves the indicator's current dot. updateViewpagerViews swaps
 * the list, forces every page to be rebuilt, and resets the dot count and position.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager加圆点指示器的组合控件
 */
public class BannerViewpagerCombinationView extends FrameLayout {

	private ViewPager mViewPager;
	private CircleFlowIndicator mIndicator;
	private List<View> mViews = new ArrayList<View>();
	private PagerAdapter mPagerAdapter;

	public BannerViewpagerCombinationView(Context context) {
		super(context);
		initView(context);
	}

	public BannerViewpagerCombinationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new CircleFlowIndicator(context);
		// Converts 8 dp to pixels, e.g. a density of 2.0 gives 16 px above and below the dots.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		mIndicator.setPadding(0, padding, 0, padding);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				// Adds the page view itself, so a view must have no parent when it is shown;
				// destroyItem removes it again.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// 每次更新都重建页面
				return POSITION_NONE;
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicator.setCurrent(position);
			}
		});
	}

	/**
	 * Shows the given pages; may be called again with the same, refilled list.
	 */
	public void updateViewpagerViews(List<View> views) {
		mViews = views;
		mPagerAdapter.notifyDataSetChanged();
		// views must not be null; the dot count follows its size, and the current dot is resynced
		// because the pager's item may have changed with the new data.
		mIndicator.setCount(views.size());
		mIndicator.setCurrent(mViewPager.getCurrentItem());
	}
}
