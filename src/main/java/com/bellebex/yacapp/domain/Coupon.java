/*
 * Serializable coupon record whose KEY_ constants repeat the field names as string keys.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";
	public static final String KEY_STATUS = "status";
	public static final String KEY_EXPIRED_TIME = "expired_time";
	public static final String KEY_ID = "id";
	public static final String KEY_NUMBER = "number";
	public Long id;
	public String number;
	public String name;
	public String expired_time;
	public String status;
	public Double value;
	/**
	 * The only field here without a matching KEY_ constant.
	 */
	public Boolean show_money;
}
