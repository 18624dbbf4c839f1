/*
 * Serializable data for creating an order: the user, supplier and car, pick-up time and segment,
 * products, pay mode, contact details, coupon, comments, service type and location.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 创建订单
 */
public class Order4Create implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long user_id;
	public Long supplier_id;
	public Long car_id;
	public String pick_time;
	public String pick_time_segment;
	public List<Product4Create> products;

	public Integer pay_mode;

	public String phone_number;
	public String contact_name;

	/**
	 * A coupon can be given by code, by id, or both; nothing in this class requires either one.
	 */
	public String coupon_code;
	public Long coupon_id;
	public String peer_source;
	
	public String operator_comment;
	public String product_comment;
	
	public String comment;
	public String service_type;
	public Location location;
}
