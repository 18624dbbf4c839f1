/*
 * Plain Serializable holder for one order: the car, times, ordered and added products, suppliers,
 * people, status and payment fields. Payment amounts mix boxed and primitive types, so some can be
 * null while others default to zero.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public Car car;
	public String place_time; // 下单时间
	public String pick_time; // 接车时间
	public String pick_time_segment;
	public String service_type; // keeper, self
	public List<OrderProduct> products;
	public List<OrderProduct> increase_products; // 增项
	public List<OrderSupplier> suppliers;
	public List<OrderKeeperBasic> keeper_basics;
	public OrderClientBasic client_basic;
	public OrderPosition order_position;
	public ClientFeedback client_feedback;
	public String order_status_key;
	public String order_status_value;
	/**
	 * 1 paid, 2 depends on paid, 3 partly paid.
	 */
	public int pay_status;
	public boolean paid;
	/**
	 * Boxed, so it can be null; the primitive not_paid_price and coupon_price read 0.0 when unset.
	 */
	public Double paid_price;
	public double not_paid_price; // 待支付
	public Double total_price;
	public double coupon_price; // 优惠
	public String refund_status;
	public boolean customerEvaluated;
}
