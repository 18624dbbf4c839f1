/*
 * One home-list section: a ware type name with the WareDomain items listed under it.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 首页商品列表
 */
public class HomeWareList implements Serializable {

	/**
	 * 产品种类名字
	 */
	public String ware_type_name;// 产品种类名字

	public List<WareDomain> ware_list;// 商品列表
}
