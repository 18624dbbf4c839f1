package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆品牌
 */
public class CarBrand implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name; // 品牌名称
	public String first_letter; // 首字母, "@" first, "#" last
	public List<Model> models; // 该品牌的车型

	/**
	 * 车型
	 */
	public static class Model implements Serializable {

		private static final long serialVersionUID = 1L;

		public String category; // 车系
		public String model; // 车型
		public Long model_type; // 车型标识
	}
}
