package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 广告对象
 */
public class AdvertisementDomain implements Serializable {

	/**
	 * 广告id
	 */
	public Long advertisement_id;
	/**
	 * 背景图id
	 */
	public Long bg_img_id;
	/**
	 * 背景图view
	 */
	public Picture bg_img_view;
	/**
	 * 按钮名称 
	 */
	public String button_name;
	/**
	 * 链接网址
	 */
	public String link_href;
	/**
	 * 是否启用
	 */
	public Boolean enable;
	/**
	 * 创建时间
	 */
	public String create_time;
}
