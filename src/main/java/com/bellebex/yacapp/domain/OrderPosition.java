/*
 * Serializable link between an order and a named position, for the span from start_time to
 * end_time, both held as strings.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 机位信息
 */
public class OrderPosition implements Serializable {

	public Long id;
	public Long position_id;
	public String position_name;
	public Long order_id;

	public String start_time;
	public String end_time;
}
