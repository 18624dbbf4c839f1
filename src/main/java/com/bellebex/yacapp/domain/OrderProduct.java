package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 订单中的产品（含增项）
 */
public class OrderProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public String product_name;
	public Double total_price;
	/**
	 * 2 waits for the user; 3 agree, 4 refuse.
	 */
	public Integer selection_mode;
	public boolean checkedFlag; // 客户端选中状态
}
