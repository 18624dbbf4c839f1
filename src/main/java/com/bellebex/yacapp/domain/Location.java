package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 地址（常用地址、检索结果、当前位置）
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public String name; // 名称
	public String address; // 地址
	/**
	 * Primitive, so a new Location carries 0.0 rather than null.
	 */
	public double latitude;
	public double longitude;
	public Long user_id;
}
