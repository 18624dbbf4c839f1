/*
 * Serializable step of an order's service flow, with display text, a numeric status, the order
 * status, a flow code and the OrderServiceFlowItem records under it.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 服务流程
 */
public class OrderServiceFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	public String icon;
	public String name;
	public String address;
	public String time;
	public String tip;
	public Integer status;
	public List<OrderServiceFlowItem> items;
	public String lssPlayAddress;
	public String order_status;
	public String flow_code;
}
