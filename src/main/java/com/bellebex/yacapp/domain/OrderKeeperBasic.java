/*
 * Serializable record for a person tied to an order, with type, contact details and star count.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 订单相关人员（keeper, client）
 */
public class OrderKeeperBasic implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String name;
	public String avatar_img; // 头像
	public String phone_number;
	public Integer star_count; // 信用度
}
