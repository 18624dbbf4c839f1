/*
 * Serializable coupon-package purchase that links the package, its price and paid flag to the
 * order's own id and number, and to the supplier and user.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 优惠券包订单
 */
public class CouponPackageOrder implements Serializable {
	public Long coupon_package_id;
	public String coupon_package_name;
	public Double price;
	public Long coupon_package_order_id;
	public String coupon_package_order_number;
	public Boolean paid;

	public Long supplier_id;
	public Long user_id;
}
