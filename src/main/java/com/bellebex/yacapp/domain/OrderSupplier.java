/*
 * Serializable service-provider record; latitude and longitude are boxed, so either may be null
 * when unknown.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 订单服务商
 */
public class OrderSupplier implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String address;
	public String phone_number;
	public Double rating; // 评分
	public List<Picture> attachments_id; // 门店图片
	public Double latitude;
	public Double longitude;
}
