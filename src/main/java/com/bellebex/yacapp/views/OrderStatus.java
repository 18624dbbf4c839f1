package com.bellebex.yacapp.views;

/**
 * 订单列表按钮的状态
 */
public enum OrderStatus {
	PAY, // 去支付
	PROGRESS, // 服务进度
	CANCEL, // 取消订单
	ASSESS, // 去评价
	SEE_ASSESS, // 查看评价
	REFUNDMONEY // 退款进度
}
