/*
 * Holds one page of orders together with its paging counters: current page, page count, page size
 * and total size.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class OrdersList implements Serializable{

	public Integer cur_page;
	public Integer total_page;
	public Integer page_size;
	public Integer total_size;
	public List<Order> items;
}
