/*
 * Describes one service product: categories, name, flags, labour and plain prices, unit data,
 * product type and service type. Getters expose most fields unchanged.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

public class ServiceProduct implements Serializable{

	public List<String> product_categories;
	public String product_name;
	public Boolean recommended;
	/**
	 * isChecked is a Boolean object, so it may be null, and getIsChecked passes null through as
	 * is.
	 */
	public Boolean isChecked;

	public Boolean getIsChecked() {
		return isChecked;
	}

	/**
	 * labour_price and price are stored separately, and no method here combines them.
	 */
	public Double labour_price;
	public Double price;
	public Integer unit_count;
	public Long product_type;
	public String unit;
	public String service_type;
	public Boolean user_defined;

	public Boolean getRecommended() {
		return recommended;
	}

	public Double getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}


	/**
	 * Unlike the other getters, this one replaces a null product_type with 0 and stores it, so
	 * later direct reads of the field also see 0.
	 */
	public Long getProduct_type() {
		if(product_type == null){
			product_type = 0L;
		}
		return product_type;
	}

	public String getProduct_name() {
		return product_name;
	}

	public Double getLabour_price() {
		return labour_price;
	}

	public Integer getUnit_count() {
		return unit_count;
	}

	public Boolean getUser_defined() {
		return user_defined;
	}

	public List<String> getProduct_categories() {
		return product_categories;
	}

	public String getService_type() {
		return service_type;
	}

}
