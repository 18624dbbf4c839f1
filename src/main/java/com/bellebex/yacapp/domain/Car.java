package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 车辆
 */
public class Car implements Serializable {

	private static final long serialVersionUID = 1L;

	public Long id;
	public Licence licence; // 车牌
	public Picture brand_img_url; // 品牌图标
	public String engine_number; // 发动机号
	public String brand; // 品牌
	public String category; // 车系
	public String model; // 车型
	public Long model_type; // 车型标识
}
