/*
 * A ListView with a pull-down header that starts a refresh and an optional footer that starts
 * loading more, both reported through IXListViewListener. The header is a zero-height row whose
 * height follows the finger, slowed by OFFSET_RADIO. Released above mRefreshHeight, it starts a
 * refresh and stays at that height until stopRefresh. Loading more starts when the footer is
 * clicked, or on an upward drag past mRefreshHeight while the last row is visible. The caller must
 * call stopRefresh and stopLoadMore when its work ends, since nothing else clears the busy flags.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * The pull header is always row 0, so the first data row is position 1. The "load more" footer
 * is there only after setPullLoadEnable(true).
 */
public class XListView extends ListView {

	private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderTextView;
	private int mRefreshHeight; // 超过此高度松开即刷新
	/**
	 * True from startRefresh until stopRefresh. While it is set, new pulls are ignored.
	 */
	private boolean mPullRefreshing = false;

	private TextView mFooterView;
	private boolean mEnablePullLoad = false;
	/**
	 * Stops startLoadMore from starting twice before stopLoadMore.
	 */
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is in progress; the move handler then takes the current point as the
	 * start.
	 */
	private float mLastY = -1;
	private float mDownY;
	private boolean mPulling; // 手指移动超过touch slop后才算下拉
	private int mTouchSlop;
	private float mPullUp = 0; // 到底后继续上拉的距离

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp, i.e. 120 px at density 2. Both the header pull and the upward drag must pass it.
		mRefreshHeight = (int) (60 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderTextView = new TextView(context);
		mHeaderTextView.setGravity(Gravity.CENTER);
		mHeaderTextView.setText("下拉刷新");
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderTextView);
		// Height 0 makes the header take no space at rest.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		mHeaderTextView.setVisibility(View.GONE);
		// Added in the constructor before any data, so the header is row 0; false makes it
		// unselectable.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		int padding = (int) (15 * density);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText("查看更多");
		// The footer is built here but added only by setPullLoadEnable(true).
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	/**
	 * Shows or removes the "load more" footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		// A repeated value does nothing, so the footer is never added twice.
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any load still marked busy.
			mPullLoading = false;
			mFooterView.setText("查看更多");
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 停止刷新, 收起header
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		mHeaderTextView.setText("下拉刷新");
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// These are the AbsListView params set in initWithContext.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		// ListView measures a height of 0 as wrap_content: at rest the header shows nothing
		mHeaderTextView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// The header stays at exactly mRefreshHeight while refreshing.
		setHeaderHeight(mRefreshHeight);
		mHeaderTextView.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// mDownY anchors the slop test, and mLastY gives the delta of each move.
			mLastY = mDownY = ev.getRawY();
			mPulling = false;
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// When no DOWN reached this view since the last release, the first move becomes the
			// start point.
			if (mLastY == -1) {
				mLastY = mDownY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull starts only when no refresh is running, row 0 is visible and the finger has
			// gone down past the slop. After that it lasts for the rest of the gesture.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mPulling || ev.getRawY() - mDownY > mTouchSlop)) {
				mPulling = true;
				// 下拉: header随手指变高
				int height = (int) (mHeaderView.getLayoutParams().height + deltaY / OFFSET_RADIO);
				// Moving back up can shrink the header to 0 but never below.
				setHeaderHeight(Math.max(height, 0));
				mHeaderTextView.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list at its top while the header grows.
				setSelection(0);
				// Skips super, so ListView does not scroll on these moves.
				return true;
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
				// deltaY is negative when the finger moves up, so mPullUp grows with upward travel
				// at the bottom.
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				// Released above mRefreshHeight, the refresh starts; otherwise the header
				// collapses to 0.
				if (mHeaderView.getLayoutParams().height > mRefreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 下拉结束, 不是点击行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (mEnablePullLoad && mPullUp > mRefreshHeight
					&& getLastVisiblePosition() == getCount() - 1) {
				// Needs an upward drag past mRefreshHeight and the last row, the footer, still
				// visible at release.
				startLoadMore();
			}
			// Reset for the next gesture.
			mPulling = false;
			mPullUp = 0;
			break;
		}
		// The rewritten CANCEL still reaches ListView, so it drops the pressed row instead of
		// clicking it.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
