/*
 * A TextView used as an order's action button. setStauts stores the OrderStatus, makes the view
 * visible and sets the matching label. getStauts returns the stored status, or null before any
 * status was set.
 */
package com.bellebex.yacapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 订单状态按钮：记住所设状态并显示对应文字
 */
public class OrderStatusTV extends TextView {

	private OrderStatus mStatus;

	public OrderStatusTV(Context context) {
		super(context);
	}

	public OrderStatusTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Also makes the button visible again, since a recycled row may have hidden it.
	 */
	public void setStauts(OrderStatus status) {
		mStatus = status;
		setVisibility(View.VISIBLE);
		// A switch on a null enum throws NullPointerException, after mStatus and visibility have
		// already been set.
		switch (status) {
		case PAY:
			setText("去支付");
			break;
		case PROGRESS:
			setText("服务进度");
			break;
		case CANCEL:
			setText("取消订单");
			break;
		case ASSESS:
			setText("去评价");
			break;
		case SEE_ASSESS:
			setText("查看评价");
			break;
		case REFUNDMONEY:
			setText("退款进度");
			break;
		}
	}

	public OrderStatus getStauts() {
		return mStatus;
	}
}
