package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 车辆品牌
 */
public class CarBrand implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name; // 品牌名称
	public String first_letter; // 首字母, "@" first, "#" last
}
