/*
 * Serializable basic customer profile, with KEY_ constants that repeat each field name as a string
 * key.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

/**
 * 客户基本特征
 */
public class OrderClientBasic implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String KEY_ID = "id";
	public static final String KEY_AVATAR_IMG = "avatar_img";
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_NAME = "name";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_LOCATION = "location";

	public Long id;
	public String avatar_img;
	public String phone_number;
	public String name;
	public String gender;
	/**
	 * Holds a nested Location object, not a flat string, even though KEY_LOCATION names it the
	 * same way as the other fields.
	 */
	public Location location;
}
