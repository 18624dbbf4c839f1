/*
 * Holds car-owner data, with KEY_ constants that repeat the snake_case field names as string keys.
 */
package com.bellebex.yacapp.domain;

/**
 * 车主信息
 */
public class CarUser {
	public static final String KEY_NAME = "name";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SIGN_ORIGIN = "sign_origin";
	public static final String KEY_VERIFY_CODE = "verify_code";
	
	public String name;
	public String gender;
	public String phone;
	/**
	 * Separate from user_id below, which is the field whose name KEY_USER_ID matches; phone and
	 * phone_number are likewise two fields.
	 */
	public Long userId;
	public String token;
	public String sign_origin; 
	public String verify_code; 
	
	
	public Long user_id;
	public String phone_number;
	public String openid;
}
