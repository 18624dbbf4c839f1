/*
 * Holds one user comment: commenter id, name and icon, the text, its creation time and two integer
 * ratings. Each field sits beside a constant that names it.
 */
package com.bellebex.yacapp.domain;

import java.io.Serializable;

public class UserEvaluation implements Serializable{
	
	/**
	 * The constant names are shorter than the fields, but their values match the field names
	 * exactly; KEY_USER_ID holds comment_user_id.
	 */
	public static final String KEY_USER_ID = "comment_user_id";
	public Long comment_user_id;
	
	public static final String KEY_USER_NAME = "comment_user_name";
	public String comment_user_name;
	
	public static final String KEY_COMMENT_TEXT = "comment_text";
	public String comment_text;
	
	public static final String KEY_CREATE_TIME = "create_time";
	/**
	 * create_time is kept as a plain string, so no date parsing or formatting happens here.
	 */
	public String create_time;
	
	public static final String KEY_SERVICE_RATING  = "service_rating";
	public Integer service_rating;
	
	public static final String KEY_KEEPER_RATING  = "keeper_rating";
	public Integer keeper_rating;
	
	public static final String KEY_USER_ICON_IMG  = "user_icon_img";
	public String user_icon_img;

}
