/*
 * Serializable inspection report for an order, carrying the car, counts of qualified and
 * unqualified results, and the individual Report entries.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 检测报告
 */
public class CheckReport implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public Long order_id;
	public String name;
	public String create_time;
	public String complete_time;
	public Car car;
	public Integer qualified_size;
	public Integer unqualified_size;
	public List<Report> reports;

}
