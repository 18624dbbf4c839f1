/*
 * Gathers a user's data: basic details plus lists of cars, coupons, check reports, orders and
 * locations. Each field sits beside a constant holding its key.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public static final String KEY_BASIC = "basic";
	public UserBasic basic;
	
	public static final String KEY_CARS = "cars";
	public List<Car> cars;
	
	/**
	 * The constant is named KEY_COUPON, but its value is the plural field name coupons.
	 */
	public static final String KEY_COUPON = "coupons";
	public List<Coupon> coupons;
	
	public static final String KEY_CHECK_REPORTS = "check_reports";
	public List<CheckReport> check_reports;
	
	public static final String KEY_ORDERS = "orders";
	public List<Order> orders;
	
	public static final String KEY_LOCATION = "location";
	public List<Location> location;

}
